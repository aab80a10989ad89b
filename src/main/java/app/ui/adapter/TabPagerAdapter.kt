/*
 * Serves a fixed list of BaseFragment pages to a ViewPager, reading count, titles and fragments
 * straight from items; only the visible page is resumed.
 */
package app.ui.adapter

import app.ui.common.BaseFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabPagerAdapter(fm: FragmentManager?, list: ArrayList<BaseFragment>) : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Must stay non-null while the adapter is in use, since every override dereferences it with
     * !!.
     */
    var items: ArrayList<BaseFragment>? = list

    override fun getCount(): Int = items!!.size

    override fun getPageTitle(position: Int): CharSequence? = items!![position].pageTitle

    override fun getItem(position: Int): Fragment = items!![position]
}
