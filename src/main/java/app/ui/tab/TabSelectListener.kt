/*
 * Adapts TabLayout's selection listener to three optional lambdas. Construction registers one
 * forwarding listener on the tab layout, and each callback passes a non-null tab to the matching
 * lambda if it is set.
 */
package app.ui.tab

import com.google.android.material.tabs.TabLayout

class TabSelectListener(tab: TabLayout) {
    var onTabSelected: ((TabLayout.Tab) -> Unit)? = null
    var onTabUnselected: ((TabLayout.Tab) -> Unit)? = null
    var onTabReselected: ((TabLayout.Tab) -> Unit)? = null

    /**
     * The lambdas are read only when an event fires, so assigning them after construction still
     * takes effect.
     */
    init {
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.let { onTabReselected?.invoke(it) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let { onTabUnselected?.invoke(it) }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let { onTabSelected?.invoke(it) }
            }
        }
        tab.addOnTabSelectedListener(listener)
    }

}
