/*
 * Shows the details of one record, which arrives as a serialized RecordBean in the launching
 * intent under the key "record_data". initData reads the record and builds one label-and-value row
 * for each field that has content. Each row goes into one of four section containers: user, loan,
 * card and additional info. Every container lookup goes through findCachedView, which fills a
 * per-activity map on first use, so repeated lookups of the same id skip findViewById. Rows are
 * added only while initData runs; nothing here removes or refreshes them.
 */
package com.market.banking.ui.activity

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.market.banking.base.MyBaseActivity
import com.market.banking.entity.RecordBean
import com.win.fish.R
import com.blankj.utilcode.util.StringUtils
import common.util.ToastUtil

class RecordDetailActivity : MyBaseActivity() {
    /**
     * Holds the record read from the intent in initData; every later field access in that method
     * goes through this property.
     */
    var record: RecordBean? = null

    // Views already looked up, keyed by id
    var viewCache: HashMap<Int, View?>? = null

    /**
     * The four ll_record_detail_* containers that initData casts to LinearLayout must exist in
     * this layout, or the casts fail.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_record_deatail
    }

    override fun initViews() {}
    override fun getPageTitle(): String {
        return StringUtils.getString(R.string.information_details)
    }

    /**
     * Rows are appended in the order of the blocks below, so moving a block changes where its row
     * appears inside its section. Calling this twice would add a second copy of every row, because
     * nothing clears the containers first.
     */
    override fun initData() {
        record = intent.getSerializableExtra("record_data") as RecordBean
        // When the record is null, a toast is shown and the method returns before any row is
        // built, so every record!! below runs on a non-null value.
        if (record == null) {
            ToastUtil.show("数据异常，请退出重试", 0)
            return
        }
        // One variable is reused for every row; each block inflates a fresh view into it, so no
        // row shares a view with another.
        var _view: View? = null
        // TextUtils.isEmpty treats both null and "" as empty, so such fields get no row. A value
        // of " " is not empty and still gets a row showing blank text.
        if (!TextUtils.isEmpty(record!!.userName)) {
            // The parent container is passed with attachToRoot false. This lets the row's layout_*
            // attributes be resolved against the LinearLayout, and addView then attaches the row
            // once. Passing true as well as calling addView would try to add the same view twice.
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info,
                findCachedView(R.id.ll_record_detail_user_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "姓名："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.userName
            (findCachedView(R.id.ll_record_detail_user_info) as LinearLayout).addView(_view)
        }
        // Same pattern as the name row, added to the same user section after it.
        if (!TextUtils.isEmpty(record!!.userId)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_user_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "身份证号码："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.userId
            (findCachedView(R.id.ll_record_detail_user_info) as LinearLayout).addView(_view)
        }
        // This is the last row of the user section; the blocks that follow write to the loan
        // container.
        if (!TextUtils.isEmpty(record!!.userPhone)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_user_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "手机号："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.userPhone
            (findCachedView(R.id.ll_record_detail_user_info) as LinearLayout).addView(_view)
        }

        // This numeric field uses a greater-than-zero test instead of an emptiness check, so zero
        // or a negative amount hides the row. A value of 5000 is shown through toString as "5000",
        // with no formatting.
        if (record!!.hopeQuota > 0) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "期望额度："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.hopeQuota.toString()
            (findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout).addView(_view)
        }
        // From here to the interest rate, rows go into the loan section in this order: term,
        // repayment type, interest, rate.
        if (!TextUtils.isEmpty(record!!.deadLine)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "借款期限："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.deadLine
            (findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout).addView(_view)
        }
        // The value is shown as stored in the record, with no mapping to another text.
        if (!TextUtils.isEmpty(record!!.repaymentType)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "还款方式："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.repaymentType
            (findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout).addView(_view)
        }
        // Interest and rate are strings, so any formatting they carry comes from the record, not
        // from this screen.
        if (!TextUtils.isEmpty(record!!.interest)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "借款利息："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.interest
            (findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout).addView(_view)
        }
        // This is the last row of the loan section.
        if (!TextUtils.isEmpty(record!!.interestRate)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "借款利率："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.interestRate
            (findCachedView(R.id.ll_record_detail_loan_info) as LinearLayout).addView(_view)
        }
        // From here, three rows go to the card section: the card number, the bank, and the phone
        // number on file.
        if (!TextUtils.isEmpty(record!!.bankId)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_card_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "银行卡号："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.bankId
            (findCachedView(R.id.ll_record_detail_card_info) as LinearLayout).addView(_view)
        }
        // The bank name is displayed exactly as stored in the record.
        if (!TextUtils.isEmpty(record!!.bankName)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_card_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "所属银行："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.bankName
            (findCachedView(R.id.ll_record_detail_card_info) as LinearLayout).addView(_view)
        }
        // This is the last row of the card section.
        if (!TextUtils.isEmpty(record!!.bankPhone)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_card_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text =
                "预留手机号："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.bankPhone
            (findCachedView(R.id.ll_record_detail_card_info) as LinearLayout).addView(_view)
        }
        // From here to the address, rows go to the additional info section, in the order of these
        // blocks.
        if (!TextUtils.isEmpty(record!!.profession)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_add_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "职业："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.profession
            (findCachedView(R.id.ll_record_detail_add_info) as LinearLayout).addView(_view)
        }
        // Income is a string field here, so an empty string hides the row the same way a null
        // does.
        if (!TextUtils.isEmpty(record!!.monthlyIncome)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_add_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text = "月收入："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.monthlyIncome
            (findCachedView(R.id.ll_record_detail_add_info) as LinearLayout).addView(_view)
        }
        // Each row in this section looks up the container twice, but the second lookup is served
        // from viewCache.
        if (!TextUtils.isEmpty(record!!.company)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_add_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text =
                "企业名称："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.company
            (findCachedView(R.id.ll_record_detail_add_info) as LinearLayout).addView(_view)
        }
        // Same inflate-then-add pattern, into the additional info section.
        if (!TextUtils.isEmpty(record!!.education)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_add_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text =
                "教育程度："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.education
            (findCachedView(R.id.ll_record_detail_add_info) as LinearLayout).addView(_view)
        }
        // Same pattern; this row also goes into the additional info section.
        if (!TextUtils.isEmpty(record!!.marriage)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_add_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text =
                "婚姻状况："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.marriage
            (findCachedView(R.id.ll_record_detail_add_info) as LinearLayout).addView(_view)
        }
        // Same pattern; this row also goes into the additional info section.
        if (!TextUtils.isEmpty(record!!.census)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_add_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text =
                "户口类型："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.census
            (findCachedView(R.id.ll_record_detail_add_info) as LinearLayout).addView(_view)
        }
        // Same pattern; the location row is shown only when the field has text.
        if (!TextUtils.isEmpty(record!!.location)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_add_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text =
                "所在地区："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.location
            (findCachedView(R.id.ll_record_detail_add_info) as LinearLayout).addView(_view)
        }
        // This is the final row; when every field is empty, all four sections stay empty.
        if (!TextUtils.isEmpty(record!!.address)) {
            _view = LayoutInflater.from(viewContext).inflate(
                R.layout.item_info, findCachedView(R.id.ll_record_detail_add_info) as LinearLayout,
                false
            )
            (_view.findViewById<View>(R.id.tv_item_info_title) as AppCompatTextView).text =
                "居住地址："
            (_view.findViewById<View>(R.id.tv_item_info_content) as AppCompatTextView).text =
                record!!.address
            (findCachedView(R.id.ll_record_detail_add_info) as LinearLayout).addView(_view)
        }
    }

    /**
     * Returns the view with the given id, calling findViewById only when the map has no non-null
     * entry for it. For example, the first lookup of ll_record_detail_loan_info stores the found
     * view, and later calls return it straight from the map. Ids that resolve to null are stored
     * as null, and they are looked up again on every call.
     */
    override fun findCachedView(id: Int): View? {
        // The map is created lazily, so a call made before initData still works.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A stored null counts as a miss, so a lookup that failed earlier is retried rather than
        // cached for good.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * No listeners are set up and clicks are ignored; the screen only lists the record's fields.
     */
    override fun initListeners() {}
    override fun onClick(v: View) {}
}
