/*
 * Restyles the tabs after a selection. Every unselected tab gets the unselected colour and its
 * unchecked icon, then the passed tab gets the selected colour and its checked icon.
 */
package app.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.google.android.material.tabs.TabLayout
import com.win.fish.R

class TabStyleUpdater(val binder: TabSelectionBinder) : (TabLayout.Tab) -> Unit {
    override fun invoke(tab: TabLayout.Tab) {
        // Expects every tab to have a custom view holding the title and image views, and resources
        // to hold an entry for each tab position; otherwise the non-null assertions or the list
        // index throw.
        for (i in 0 until binder.tabLayout.getTabCount()) {
            val tabAt = binder.tabLayout.getTabAt(i)
            val customView = tabAt!!.customView
            val tvTitle = customView!!.findViewById<View>(R.id.tv_tab_title) as TextView
            val ivImg = customView.findViewById<View>(R.id.iv_img) as ImageView
            if (i != binder.tabLayout.selectedTabPosition) {
                tvTitle.setTextColor(ColorUtils.getColor(binder.unselectedColor))
                ivImg.setImageResource(binder.resources[i].getUnCheckResource.invoke())
            }
        }
        val customView2 = tab.customView
        if (customView2 != null) {
            val tvTitle2 = customView2.findViewById<View>(R.id.tv_tab_title) as TextView
            tvTitle2.setTextColor(ColorUtils.getColor(binder.selectedColor))
            val ivImg2 = customView2.findViewById<View>(R.id.iv_img) as ImageView
            // The icon index comes from the layout's selected position, not from the passed tab.
            // With tab 2 selected, resources[2]'s checked icon is shown.
            ivImg2.setImageResource(binder.resources[binder.tabLayout.selectedTabPosition].getResource.invoke())
        }
    }
}
