package app.ui.common

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import base.ui.BaseListFragment
import base.widget.dialog.LoadingDialog
import kotlin.math.max
import kotlin.math.min

abstract class BaseFragment : BaseListFragment() {
    var loadingDialog: LoadingDialog? = null
    /**
     * The class toString gives "class " plus the full name, which is used as the analytics page
     * key.
     */
    val pageName: String = this.javaClass.toString()
    var pageTitle: String = ""
    var pageNo: Int = 1
    var pageSize: Int = 10

    override fun onPause() {
        super.onPause()
        lottieView1?.f()
        lottieView2?.f()
        // Pairs with onPageStart in onResume, so each visible span is reported once.
        MobclickAgent.onPageEnd(pageName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(pageName)
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    open fun finishSmartRefresh(smartRefreshLayout: SmartRefreshLayout?) {
        if (smartRefreshLayout != null) {
            // 300 minus elapsed ms since H0, clamped to 0..300, then shifted 16 bits; 120 ms
            // elapsed gives 180 shl 16 = 11796480.
            val rsl: Int =
                min(max(0, 300 - (System.currentTimeMillis() - smartRefreshLayout.H0).toInt()), 300) shl 16
            if (smartRefreshLayout.state == m.l.a.b.c.b.b.Refreshing) {//返回true表示正在刷新
                smartRefreshLayout.finishRefresh(rsl, true, false)
            } else {
                smartRefreshLayout.finishLoadMore(rsl, true, false)
            }
        }
    }
}
