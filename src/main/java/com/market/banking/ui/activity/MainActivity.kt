/*
 * Builds the home screen's tab bar. Three fragments go into a ViewPager, TabLayout mirrors its
 * pages, and each tab gets a custom view with a title and an icon. TabSelectionBinder holds the
 * selected and unselected colors and the icon pairs, and it styles the tabs as the selection
 * changes.
 */
package com.market.banking.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import app.home.ui.HomeFragment
import app.home.ui.LoanFragment
import app.home.ui.MineFragment
import app.ui.adapter.TabPagerAdapter
import app.ui.common.BaseFragment
import app.ui.main.TabSelectionBinder
import app.ui.main.TabStyleUpdater
import app.ui.tab.TabSelectListener
import com.google.android.material.tabs.TabLayout
import com.market.banking.base.MyBaseActivity
import com.market.banking.entity.BottomResourceData
import com.win.fish.R

/** The three tabs (Home, Loan, Mine) over a ViewPager. */
class MainActivity : MyBaseActivity() {

    override fun getLayoutId() = R.layout.activity_main

    override fun initViews() {
        val titles = listOf("首页", "贷款", "我的")
        val fragments = arrayListOf<BaseFragment>(HomeFragment(), LoanFragment(), MineFragment())
        // Each fragment gets its title twice, as a field and as a title argument, in the same
        // order as titles.
        fragments.forEachIndexed { i, fragment ->
            fragment.pageTitle = titles[i]
            fragment.arguments = bundleOf("title" to titles[i])
        }
        val icons = arrayListOf(
            BottomResourceData({ R.drawable.ic_tab_home_selected }, { R.drawable.ic_tab_home }),
            BottomResourceData({ R.drawable.ic_tab_loan_selected }, { R.drawable.ic_tab_loan }),
            BottomResourceData({ R.drawable.ic_tab_mine_selected }, { R.drawable.ic_tab_mine })
        )
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, fragments)
        // A limit equal to the page count keeps every page alive, so switching tabs never
        // recreates a fragment.
        viewPager.offscreenPageLimit = fragments.size
        // Creates one tab per page. It must run before getTabAt below, which would otherwise
        // return null and fail the !!.
        tabLayout.setupWithViewPager(viewPager)
        for (i in fragments.indices) {
            val tabView = LayoutInflater.from(this).inflate(R.layout.item_tab, tabLayout, false)
            tabView.findViewById<TextView>(R.id.tv_tab_title).text = titles[i]
            // Every tab starts out with its unchecked icon.
            tabView.findViewById<ImageView>(R.id.iv_img).setImageResource(icons[i].getUnCheckResource())
            tabLayout.getTabAt(i)!!.customView = tabView
        }
        // Icon pairs are indexed by tab position, so icons[i] must match fragments[i].
        val binder = TabSelectionBinder(tabLayout, R.color.tab_unselected, icons, R.color.tab_selected)
        binder(TabSelectListener(tabLayout))
        // The tab that is selected at start gets its style here, through the same binder, because
        // the loop above set only unchecked icons.
        TabStyleUpdater(binder)(tabLayout.getTabAt(tabLayout.selectedTabPosition)!!)
    }

    override fun onClick(v: View?) {
    }
}
