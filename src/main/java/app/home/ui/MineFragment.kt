/*
 * Shows an account screen that opens apply records, feedback and two web pages, and handles logout
 * and account removal. initView registers the fragment as click listener on six rows, and onClick
 * picks the action by matching the tapped view against each row. Logout and removal both go
 * through a confirmation dialog kept in logOutDialog. Logout clears the stored user id, phone and
 * name at once; removal sends the stored phone to AccountDestroyViewModel, and MineObserver clears
 * the same values only on success. Either successful path opens LoginActivity, and LoanFragment
 * then treats the empty phone as logged out.
 */
package app.home.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.market.banking.R
import com.market.banking.ui.activity.ApplyRecordActivity
import com.market.banking.ui.activity.FeedBackActivity
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.WebActivity
import com.umeng.analytics.MobclickAgent
import com.win.fish.R as FishR
import app.ui.common.BaseFragment
import app.ui.dialog.listener.ConfirmListener
import app.viewmodel.AccountDestroyViewModel
import base.state.Resource
import base.ui.BaseListFragment
import common.util.AppUtil
import common.util.ToastUtil

class MineFragment : BaseFragment() {

    /**
     * Shared by both confirmation dialogs; each logout or removal tap replaces it before show, and
     * the listeners read it when pressed, so they dismiss the most recently created dialog.
     */
    private lateinit var logOutDialog: Dialog

    /**
     * Created in initViewModel before destroyResult is observed; destroyAccount is called only
     * from the removal dialog.
     */
    private lateinit var viewModel: AccountDestroyViewModel


    override fun getLayoutId() = FishR.layout.fragment_mine
    override fun setupTitle() {

    }

    /**
     * The when compares v with each row found by id, in order, and runs the first match; a null or
     * unlisted view matches nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<FrameLayout>(R.id.layout_apply_record) -> {
                activity?.let {
                    val intent = Intent(it, ApplyRecordActivity::class.java)
                    AppUtil.fillIntentArguments(intent)
                    it.startActivity(intent)
                }
            }
            requireView().findViewById<FrameLayout>(R.id.layout_app_about) -> {
                activity?.let {
                    val intent = Intent(it, WebActivity::class.java)
                    AppUtil.fillIntentArguments(intent, "url" to "http://app.example/h5/user.html")
                    it.startActivity(intent)
                }
            }
            requireView().findViewById<FrameLayout>(R.id.layout_app_feedback) -> {
                activity?.let {
                    val intent = Intent(it, FeedBackActivity::class.java)
                    AppUtil.fillIntentArguments(intent)
                    it.startActivity(intent)
                }
            }
            requireView().findViewById<FrameLayout>(R.id.layout_privacy) -> {
                activity?.let {
                    val intent = Intent(it, WebActivity::class.java)
                    AppUtil.fillIntentArguments(intent, "url" to "http://app.example/h5/privacy.html")
                    it.startActivity(intent)
                }
            }
            requireView().findViewById<FrameLayout>(R.id.layout_app_out) -> {
                logOutDialog = AppUtil.createChoiceDialog(
                    requireContext(),
                    "您确定要退出登录吗？",
                    "取消",
                    "确定",
                    object : ConfirmListener {
                        override fun onCancel() {
                            logOutDialog.dismiss()
                        }

                        // Clears the three stored user values, signs the analytics profile off and
                        // opens login, all without going through the view model.
                        override fun onConfirm() {
                            logOutDialog.dismiss()
                            AppUtil.putSpString("user_id", "")
                            AppUtil.putSpString("user_phone", "")
                            AppUtil.putSpString("user_name", "")
                            MobclickAgent.onProfileSignOff()
                            LoginActivity.start(requireContext())
                        }

                    })
                logOutDialog.show()
            }

            requireView().findViewById<FrameLayout>(R.id.layout_app_destroy) -> {
                logOutDialog = AppUtil.createChoiceDialog(requireContext(), AppUtil.getResString(FishR.string.logout_text_pro),  "取消", "确定", object : ConfirmListener {
                    override fun onCancel() {
                        logOutDialog.dismiss()
                    }

                    // The phone is read only after confirming; an empty value means there is no
                    // session, so login opens instead of calling destroyAccount.
                    override fun onConfirm() {
                        logOutDialog.dismiss()
                        val params = AppUtil.getSpString("user_phone")
                        if (params.isNotEmpty()) {
                            viewModel.destroyAccount(params)
                        } else {
                            ToastUtil.show("请重新登录", 0)
                            LoginActivity.start(requireContext())
                        }
                    }
                })
                logOutDialog.show()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Applies the same status-bar offset as the loan screen; here the title's parent is a
        // ConstraintLayout, so the params are cast to that type.
        val params =
            requireView().findViewById<FrameLayout>(R.id.flMineTitle).layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = BarUtils.getStatusBarHeight()
        requireView().findViewById<FrameLayout>(R.id.flMineTitle).layoutParams = params
        // The stored user name is shown as it is, so an empty stored value leaves the label blank.
        requireView().findViewById<AppCompatTextView>(R.id.tv_mine_name).text =
            AppUtil.getSpString("user_name")
        requireView().findViewById<TextView>(R.id.tv_user_about).text =
            "关于${resources.getString(com.wang.avi.R.string.app_name)}"
        // Registering the fragment as listener for all six rows is what routes their taps to
        // onClick.
        AppUtil.setOnClickListeners(
            this,
            requireView().findViewById<FrameLayout>(R.id.layout_apply_record),
            requireView().findViewById<FrameLayout>(R.id.layout_app_about),
            requireView().findViewById<FrameLayout>(R.id.layout_app_feedback),
            requireView().findViewById<FrameLayout>(R.id.layout_app_out),
            requireView().findViewById<FrameLayout>(R.id.layout_privacy),
            requireView().findViewById<FrameLayout>(R.id.layout_app_destroy)
        )
    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(AccountDestroyViewModel::class.java)
        viewModel.destroyResult.observe(this, MineObserver(this, true, this))
    }

    /**
     * Routes each Resource from destroyResult. When created in initViewModel, fragment and
     * mineFragment are this same fragment, so loading is hidden through both references.
     */
    class MineObserver<T>(
        private val fragment: BaseListFragment,
        private val showToast: Boolean?,
        private val mineFragment: MineFragment
    ) : Observer<T> {
        override fun onChanged(o: T) {
            when (o) {
                is Resource.LoadingState -> {
                    // Every loading emission shows the overlay; unlike the loan list, there is no
                    // page-state check.
                    fragment.showLoading()
                }

                is Resource.ResourceSuccess -> {
                    val data = o.data as String
                    // Clears the same stored values as the logout path, signs off and opens login;
                    // loading is hidden last.
                    ToastUtil.show("注销成功", 0)
                    AppUtil.putSpString("user_id", "")
                    AppUtil.putSpString("user_phone", "")
                    AppUtil.putSpString("user_name", "")
                    MobclickAgent.onProfileSignOff()
                    LoginActivity.start(mineFragment.requireContext())
                   fragment.hideLoading()
                    mineFragment.hideLoading()
                }

                is Resource.ErrorState -> {
                    // A failure shows a toast when enabled and hides loading; the stored user
                    // values stay, so the user remains logged in.
                    if (showToast == true) {
                        AppUtil.showToast(fragment.context!!, o.error.errorMsg)
                    }
                    fragment.hideLoading()
                    mineFragment.hideLoading()
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Empty: this screen reads stored values in initView and sends a request only for account
     * removal.
     */
    override fun loadData() {

    }

    override fun onLazyLoad() {

    }


}
