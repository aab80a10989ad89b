/*
 * Base for list fragments that reports page start and end to the Umeng agent under the class name
 * and pauses two Lottie animations on pause. It also shows a lazily created loading dialog and
 * finishes whichever SmartRefreshLayout action is running.
 */
package app.ui.common

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.umeng.analytics.MobclickAgent
import base.ui.BaseListFragment
import base.widget.dialog.LoadingDialog

abstract class BaseFragment : BaseListFragment() {
    var loadingDialog: LoadingDialog? = null
    /**
     * Built from the class's toString, so each subclass reports under its own name.
     */
    val pageName: String = this.javaClass.toString()
    var pageTitle: String = ""
    var pageNo: Int = 1
    var pageSize: Int = 10

    override fun onPause() {
        super.onPause()
        lottieView1?.pauseAnimation()
        lottieView2?.pauseAnimation()
        MobclickAgent.onPageEnd(pageName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(pageName)
    }

    override fun showLoading() {
        // The dialog is created on first use and reused afterwards, so repeated calls show the
        // same dialog.
        if (loadingDialog == null) loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.show()
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    open fun finishSmartRefresh(smartRefreshLayout: SmartRefreshLayout?) {
        if (smartRefreshLayout != null) {
            // Any state other than Refreshing is finished as a load-more, and a null layout is
            // ignored.
            if (smartRefreshLayout.state == RefreshState.Refreshing) {//返回true表示正在刷新
                smartRefreshLayout.finishRefresh()
            } else {
                smartRefreshLayout.finishLoadMore()
            }
        }
    }
}
