/*
 * Installs a TabStyleUpdater as a listener's tab-selected callback. The updater shares this
 * binder's tab layout, both colours and the per-position icon resources.
 */
package app.ui.main

import app.ui.tab.TabSelectListener
import com.google.android.material.tabs.TabLayout
import com.market.banking.entity.BottomResourceData

class TabSelectionBinder(val tabLayout: TabLayout, val unselectedColor: Int, val resources: ArrayList<BottomResourceData>, val selectedColor: Int) : (TabSelectListener) -> Unit {
    override fun invoke(listener: TabSelectListener) {
        val tabSelected = TabStyleUpdater(this@TabSelectionBinder)
        listener.onTabSelected = tabSelected
    }
}
