/*
 * Loads the apply records of the logged-in phone into a list. The observer is registered in
 * initViewModel, before initViews creates the adapter. That is safe because LiveData delivers
 * nothing until the activity has started, and by then onCreate has run every hook. initData then
 * sends the request.
 */
package com.market.banking.ui.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.RecordAdapter
import app.viewmodel.ApplyRecordModel
import base.state.Resource
import com.market.banking.base.MyBaseActivity
import com.market.banking.entity.RecordBean
import com.win.fish.R
import common.util.AppUtil

/** The user's apply records; a tap opens the record's status. */
class ApplyRecordActivity : MyBaseActivity() {

    lateinit var viewModel: ApplyRecordModel
    lateinit var recordAdapter: RecordAdapter

    override fun getLayoutId() = R.layout.activity_apply_record

    override fun getPageTitle() = "申请记录"

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(ApplyRecordModel::class.java)
        viewModel.recordResult.observe(this, Observer {
            when (it) {
                is Resource.LoadingState -> showLoading()
                is Resource.ResourceSuccess -> {
                    @Suppress("UNCHECKED_CAST")
                    recordAdapter.setList(it.data as List<RecordBean>)
                    dismissLoading()
                }
                is Resource.ErrorState -> {
                    AppUtil.showToast(this, it.error.errorMsg)
                    dismissLoading()
                }
            }
        })
    }

    override fun initViews() {
        recordAdapter = RecordAdapter(this)
        recordAdapter.setOnItemClickListener { adapter, _, position ->
            val intent = Intent(this, RecordStatusActivity::class.java)
            // bundleOf accepts RecordBean because it is Serializable. The status screen reads it
            // under the key record_data.
            AppUtil.fillIntentArguments(intent, "record_data" to adapter.data[position])
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.recycler_apply_record).adapter = recordAdapter
    }

    override fun initData() {
        // Uses the phone saved at login, so the request carries whatever the preferences hold.
        viewModel.getRecordData(AppUtil.getString("user_phone"))
    }

    override fun onClick(v: View?) {
    }
}
