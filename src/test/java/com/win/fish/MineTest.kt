/*
 * These tests cover the mine tab and the apply-record screens. mine() opens MainActivity and
 * returns MineFragment's view. follow() replays the intent the current activity launched into a
 * new activity, so a test walks from screen to screen with the record carried as an extra.
 * confirmRow() clicks a row and then the confirm button of the dialog that click opens.
 * assertLoggedOut() checks the stored user keys and the login launch. Row counts are the direct
 * children of section LinearLayouts, so they change with which fields of a record are filled.
 */
package com.win.fish

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ui.MineFragment
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.market.banking.entity.RecordBean
import com.market.banking.ui.activity.ApplyRecordActivity
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.MainActivity
import com.market.banking.ui.activity.RecordDetailActivity
import com.market.banking.ui.activity.RecordStatusActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @get:Rule val app = AppRule()

    /**
     * first() throws if MineFragment was not added during setup, and requireView() throws if its
     * view does not exist yet.
     */
    private fun mine(): View = open(MainActivity::class.java, Intent())
        .supportFragmentManager.fragments.filterIsInstance<MineFragment>().first().requireView()

    private fun started(from: Activity, type: Class<*>): Intent {
        // nextStartedActivity pops the launch from the queue, so each launch can be checked only
        // once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * The class check in started() runs first, then the captured intent, extras included, starts
     * the next activity.
     */
    private fun <T : Activity> follow(from: Activity, type: Class<T>) = open(type, started(from, type))

    private fun status(a: Activity) = a.findViewById<TextView>(R.id.tv_record_status).text.toString()

    private fun confirmRow(mine: View, row: Int) {
        mine.findViewById<View>(row).performClick()
        // The latest dialog is the one the row click opened, and its confirm button carries out
        // the row's action.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_dialog_tv_confirm).performClick()
    }

    private fun assertLoggedOut(mine: View) {
        // SPUtils.getString returns an empty string for missing keys too, so this check passes
        // whether the keys were cleared or removed.
        for (key in listOf("user_id", "user_phone", "user_name")) assertEquals("", SPUtils.getInstance().getString(key))
        // The fragment view's context is its hosting activity, whose started queue receives the
        // login launch.
        started(mine.context as Activity, LoginActivity::class.java)
    }

    /**
     * Returns one child count per id, in the order the ids are given.
     */
    private fun rows(a: Activity, vararg ids: Int) = ids.map { a.findViewById<LinearLayout>(it).childCount }

    /** Children of the detail sections: a header plus one row per filled field. */
    private fun detailRows(a: Activity) = rows(a, R.id.ll_record_detail_user_info, R.id.ll_record_detail_loan_info,
        R.id.ll_record_detail_card_info, R.id.ll_record_detail_add_info)

    @Test
    fun mineShowsTheUserAndLogsOut() {
        app.logIn()
        val mine = mine()
        assertEquals("张三", mine.findViewById<TextView>(R.id.tv_mine_name).text.toString())
        // The about label is a fixed prefix followed by the app_name string.
        assertEquals("关于" + mine.context.getString(R.string.app_name), mine.findViewById<TextView>(R.id.tv_user_about).text.toString())
        confirmRow(mine, R.id.layout_app_out)
        assertLoggedOut(mine)
    }

    @Test
    fun deletingTheAccountRemovesItOnTheServer() {
        app.logIn()
        val mine = mine()
        confirmRow(mine, R.id.layout_app_destroy)
        // Deletion waits for the server's answer. The stored phone is cleared only after it
        // arrives, so the server check below comes after this wait.
        waitFor { SPUtils.getInstance().getString("user_phone").isEmpty() }
        assertEquals(false, app.server.hasUser("13800000000"))
        assertLoggedOut(mine)
    }

    @Test
    fun applyRecordsOpenStatusThenDetail() {
        app.logIn()
        val mine = mine()
        mine.findViewById<View>(R.id.layout_apply_record).performClick()
        val records = follow(mine.context as Activity, ApplyRecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recycler_apply_record)
        // Row 2 has a view holder only once all three records are bound and laid out.
        waitFor { list.findViewHolderForAdapterPosition(2) != null }
        assertEquals(3, list.adapter!!.itemCount)
        // The third record is under review and has empty user id, card and most extra fields.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val status = follow(records, RecordStatusActivity::class.java)
        assertEquals("审核中...", status(status))
        // The under-review record fills four rows of the status section.
        assertEquals(listOf(4), rows(status, R.id.ll_record_status_info))
        status.findViewById<View>(R.id.tv_record_status_detailed).performClick()
        // Traced per section: user 3, loan 3, card 1 and extra 2. The card section is only its
        // header, because the card field is empty.
        assertEquals(listOf(3, 3, 1, 2), detailRows(follow(status, RecordDetailActivity::class.java)))
    }

    @Test
    fun statusTextFollowsStatusAndRowsSkipEmptyFields() {
        // Each bean has one filled row: an empty phone and a zero amount are skipped.
        for ((json, text) in listOf("""{"status":0,"userName":"张三","userPhone":""}""" to "未通过",
                """{"status":1,"hopeQuota":0,"proName":"闪电贷"}""" to "审核通过")) {
            // Each bean is built straight from JSON, so no server is needed. Status 0 and status 1
            // must map to different texts.
            val bean = Gson().fromJson(json, RecordBean::class.java)
            // The record reaches the screen only through the "record_data" extra.
            val status = open(RecordStatusActivity::class.java, Intent().putExtra("record_data", bean))
            assertEquals(text, status(status))
            assertEquals(listOf(1), rows(status, R.id.ll_record_status_info))
        }
        // A record with every field filled shows every detail row.
        val full = Gson().fromJson(File("stubs/apiserver/records.json").readText(), Array<RecordBean>::class.java)[0]
        // Every field is filled, so each section is its header plus all its rows: 4, 6, 4 and 9.
        assertEquals(listOf(4, 6, 4, 9), detailRows(open(RecordDetailActivity::class.java, Intent().putExtra("record_data", full))))
    }
}
