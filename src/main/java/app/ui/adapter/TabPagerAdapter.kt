package app.ui.adapter

import app.ui.common.BaseFragment
import k.l.a.o_2
import k.l.a.s

class TabPagerAdapter(fm: o_2?, list: ArrayList<BaseFragment>) : s(fm!!, 1) {
    var items: ArrayList<BaseFragment>? = list

    override fun c(): Int = items!!.size

    override fun d(position: Int): CharSequence? = items!![position].pageTitle
}
