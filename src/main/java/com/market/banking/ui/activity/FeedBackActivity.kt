/*
 * A static page: a layout and a title, with no data, state or click handling.
 */
package com.market.banking.ui.activity

import android.view.View
import com.market.banking.base.MyBaseActivity
import com.win.fish.R

/** The feedback page the Mine tab opens. */
class FeedBackActivity : MyBaseActivity() {

    override fun getLayoutId() = R.layout.activity_feedback

    override fun getPageTitle() = "意见反馈"

    override fun onClick(v: View?) {
    }
}
