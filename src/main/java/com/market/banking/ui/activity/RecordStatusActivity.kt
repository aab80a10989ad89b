/*
 * Shows the outcome of one application record that arrives in the intent under "record_data".
 * initData casts that extra to RecordBean and picks the icon and two texts from its status. It
 * then adds one item_info row to the ll_record_status_info container for each field that has a
 * value. The record is kept in recordBean so that onClick can hand the same object to
 * RecordDetailActivity. initData must run before the detail link can be clicked, because
 * recordBean is lateinit.
 */
package com.market.banking.ui.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ResourceUtils
import androidx.appcompat.widget.AppCompatTextView
import com.market.banking.base.MyBaseActivity
import com.market.banking.entity.RecordBean
import com.win.fish.R
import com.blankj.utilcode.util.StringUtils
import common.util.AppUtil

class RecordStatusActivity : MyBaseActivity() {

    /**
     * Assigned only in initData; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recordBean: RecordBean

    override fun getPageTitle(): String? {
        return StringUtils.getString(R.string.apply_status)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_record_status
    }

    override fun initViewModel() {
    }

    override fun initViews() {
    }

    override fun initData() {
        // The cast fails with an exception if the extra is absent or is not a RecordBean, so any
        // caller must put a RecordBean under exactly this key.
        recordBean = intent.getSerializableExtra("record_data") as RecordBean
        // Only statuses 0, 1 and 2 are handled, and each one sets the drawable as the view
        // background rather than as its image source; any other status leaves the icon and both
        // texts as the layout defines them.
        when (recordBean.status) {
            0 -> { // 未通过
                val ivRecordStatus = findViewById<ImageView>(R.id.iv_record_status)
                ivRecordStatus.background = ResourceUtils.getDrawable(R.drawable.ic_error_red)
                val tvRecordStatus = findViewById<TextView>(R.id.tv_record_status)
                tvRecordStatus.text = "未通过"
                val tvRecordStatusExplanation =
                    findViewById<TextView>(R.id.tv_record_status_explanation)
                tvRecordStatusExplanation.text = "您的申请未通过持牌机构的审核！\n您可以尝试其他产品"
            }
            1 -> { // 审核通过
                val ivRecordStatus = findViewById<ImageView>(R.id.iv_record_status)
                ivRecordStatus.background = ResourceUtils.getDrawable(R.drawable.ic_suc_green)
                val tvRecordStatus = findViewById<TextView>(R.id.tv_record_status)
                tvRecordStatus.text = "审核通过"
                val tvRecordStatusExplanation =
                    findViewById<TextView>(R.id.tv_record_status_explanation)
                tvRecordStatusExplanation.text = "您的审核已通过,7个工作日内将下款至您的银行卡！\n请耐心等待！"

            }
            2 -> { // 审核中
                val ivRecordStatus = findViewById<ImageView>(R.id.iv_record_status)
                ivRecordStatus.background =
                    ResourceUtils.getDrawable(R.drawable.ic_exclamation)
                val tvRecordStatus = findViewById<TextView>(R.id.tv_record_status)
                tvRecordStatus.text = "审核中..."
                val tvRecordStatusExplanation =
                    findViewById<TextView>(R.id.tv_record_status_explanation)
                tvRecordStatusExplanation.text = "您的审核已提交,持牌机构正在审核！\n请耐心等待！"

            }
        }
        // Rows are appended in a fixed order: phone, name, amount, then product. TextUtils.isEmpty
        // treats both null and "" as empty, so such fields get no row, and the container stays
        // empty if every field is blank.
        if (!android.text.TextUtils.isEmpty(recordBean.userPhone)) {
            // Inflating against the container with attachToRoot false gives the row the
            // container's layout params without attaching it; it is attached by the explicit
            // addView below.
            val recordStatusInfoItem =
                LayoutInflater.from(mContext)
                    .inflate(
                        R.layout.item_info,
                        findViewById(R.id.ll_record_status_info),
                        false
                    )
            val tvItemInfoTitle =
                recordStatusInfoItem.findViewById<AppCompatTextView>(R.id.tv_item_info_title)
            val tvItemInfoContent =
                recordStatusInfoItem.findViewById<AppCompatTextView>(R.id.tv_item_info_content)
            tvItemInfoTitle.text = "申请人手机号："
            tvItemInfoContent.text = "${recordBean.userPhone}"
            findViewById<LinearLayout>(R.id.ll_record_status_info)
                .addView(recordStatusInfoItem)
        }
        if (!android.text.TextUtils.isEmpty(recordBean.userName)) {
            val recordStatusInfoItem =
                LayoutInflater.from(mContext)
                    .inflate(
                        R.layout.item_info,
                        findViewById(R.id.ll_record_status_info),
                        false
                    )
            val tvItemInfoTitle =
                recordStatusInfoItem.findViewById<AppCompatTextView>(R.id.tv_item_info_title)
            val tvItemInfoContent =
                recordStatusInfoItem.findViewById<AppCompatTextView>(R.id.tv_item_info_content)
            tvItemInfoTitle.text = "姓名："
            tvItemInfoContent.text = "${recordBean.userName}"
            findViewById<LinearLayout>(R.id.ll_record_status_info)
                .addView(recordStatusInfoItem)
        }
        // Only a positive amount gets a row: hopeQuota 0 or below is skipped, while 5000 shows as
        // "5000".
        if (recordBean.hopeQuota > 0) {
            val recordStatusInfoItem =
                LayoutInflater.from(mContext)
                    .inflate(
                        R.layout.item_info,
                        findViewById(R.id.ll_record_status_info),
                        false
                    )
            val tvItemInfoTitle =
                recordStatusInfoItem.findViewById<AppCompatTextView>(R.id.tv_item_info_title)
            val tvItemInfoContent =
                recordStatusInfoItem.findViewById<AppCompatTextView>(R.id.tv_item_info_content)
            tvItemInfoTitle.text = "申请金额："
            tvItemInfoContent.text = "${recordBean.hopeQuota.toString()}"
            findViewById<LinearLayout>(R.id.ll_record_status_info)
                .addView(recordStatusInfoItem)
        }
        if (!android.text.TextUtils.isEmpty(recordBean.proName)) {
            val recordStatusInfoItem =
                LayoutInflater.from(mContext)
                    .inflate(
                        R.layout.item_info,
                        findViewById(R.id.ll_record_status_info),
                        false
                    )
            val tvItemInfoTitle =
                recordStatusInfoItem.findViewById<AppCompatTextView>(R.id.tv_item_info_title)
            val tvItemInfoContent =
                recordStatusInfoItem.findViewById<AppCompatTextView>(R.id.tv_item_info_content)
            tvItemInfoTitle.text = "申请产品："
            tvItemInfoContent.text = "${recordBean.proName}"
            findViewById<LinearLayout>(R.id.ll_record_status_info)
                .addView(recordStatusInfoItem)
        }
    }

    /**
     * Registers this activity as the click listener for the detail link, so its taps arrive in
     * onClick.
     */
    override fun initListeners() {
        //查看详情
        AppUtil.setClickListeners(
            this,
            findViewById<TextView>(R.id.tv_record_status_detailed)
        )
    }

    override fun onClick(v: View?) {
        // Views are matched by identity against a fresh findViewById lookup; clicks from any other
        // view fall through and do nothing.
        when (v) {
            findViewById<TextView>(R.id.tv_record_status_detailed) -> {
                val detailIntent = Intent(
                    this,
                    RecordDetailActivity::class.java
                )
                // Passes the record on under the same "record_data" key that this activity reads
                // in initData.
                AppUtil.fillIntentArguments(detailIntent, Pair("record_data", recordBean))
                startActivity(detailIntent)
            }

        }
    }
}
