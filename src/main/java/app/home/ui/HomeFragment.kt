/*
 * Shows a list of loan products with one featured banner entry, fed by HomeViewModel's loanResult
 * LiveData. initViewModel registers HomeBannerObserver, which turns each loading, success or error
 * Resource into loading states, the banner text, the adapter list or a Lottie empty view. loadData
 * requests data only when a stored user phone exists, and otherwise sends the user to login. It
 * runs from onResume before the first load and again on pull-to-refresh. bannerIndex is shared
 * state: the observer advances it on each successful load, and onClick reads it to pick the
 * banner's loan.
 */
package app.home.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.blankj.utilcode.util.BarUtils
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.adapter.LoanAdapter
import app.ui.common.BaseFragment
import app.viewmodel.HomeViewModel
import base.state.Resource
import base.state.ResultState
import base.ui.BaseListFragment
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.market.banking.entity.LoanData
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.WebActivity
import com.win.fish.R
import com.zensatra.base.entity.PageListData
import common.util.AppUtil
import common.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_home.*
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class HomeFragment : BaseFragment(), OnRefreshListener {

    /**
     * Every tapped list item is added here, and the whole set goes to each later loadLoanData
     * call; repeat taps on an equal LoanData collapse into one entry.
     */
    var clickedLoans: MutableSet<LoanData> = mutableSetOf()
    lateinit var loanAdapter: LoanAdapter
    lateinit var mViewModel : HomeViewModel

    val startPage = 1
    /**
     * bannerTotal holds the size of the last non-empty list and goes with the next request;
     * bannerIndex is the position, in that list, of the loan shown in the banner.
     */
    var bannerTotal = 0
    var bannerIndex = 0

    override fun getLayoutId() = R.layout.fragment_home

    override fun initViewModel() {
        mViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        mViewModel.loanResult.observe(
            this,
            HomeBannerObserver(this, true, this)
        )

    }

    /**
     * A nested class rather than an inner one, so it reaches the fragment only through its
     * arguments; initViewModel passes the same fragment as both fragment and home.
     */
    class HomeBannerObserver<T>(
        val fragment: BaseListFragment,
        val showToast: Boolean?,
        val home: HomeFragment
    ) : Observer<T>{
        override fun onChanged(it: T) {
            // Unchecked cast: any value that is not a Resource throws ClassCastException here.
            when (val resource: Resource<T> = it as Resource<T>) {
                is Resource.LoadingState -> {
                    // Once a load has succeeded, later loading states leave the existing content
                    // visible instead of covering it.
                    if (fragment.resultState != ResultState.SUCCESS) {
                        fragment.showLoadingState()
                    }
                }
                is Resource.ResourceSuccess -> {
                    fragment.hideLoadingState()
                    val msg = (resource.data as PageListData<LoanData>)
                    // An earlier empty view goes first, so empty views don't stack up or stay beside the list.
                    home.ll_home.findViewById<View>(R.id.lottie_empty_view)?.let { home.ll_home.removeView(it.parent as View) }
                    // 不为空的时候，更新主界面
                    if (msg.list.isNotEmpty()){
                        home.bannerTotal = msg.list.size // 记录须要显示的个数
                        // banner布局
                        home.smart_home.isVisible = true
                        // The index moves one step per successful load and wraps against the new
                        // list size: with 3 items, bannerIndex 2 becomes 3, which is past 2, so it
                        // resets to 0. Starting from 0, the first load shows item 1.
                        val index = ++home.bannerIndex
                        if (index > msg.list.size - 1) home.bannerIndex = 0 // 从0开始
                        val loan = msg.list[home.bannerIndex]
                        // 金额范围
                        val amountRange = loan.amountRange
                        // For a range such as 500-5000 only the upper bound 5000 is shown; a value
                        // without a dash is shown whole.
                        val amount = if (loan.amountRange.contains("-")) {
                            loan.amountRange.split("-")[1]
                        } else amountRange
                        home.tv_home_amount.text = amount // 金额范围
                        // 产品简介
                        home.tvHomeBannerExplanation.text = "产品简介: ${loan.explains}"
                        // 刷新列表
                        home.loanAdapter.setList(msg.list)
                    } else {
                        // 没有数据，显示空布局等待加载
                        home.smart_home.isGone = true
                        home.ll_home.run {
                            val mLayoutInflater = this@HomeBannerObserver.home.requireContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            // With a null root the attach flag has no effect, so this returns the
                            // layout's root view unattached, and addView below adds it at full
                            // size.
                            val lottieEmptyView = mLayoutInflater.inflate(R.layout.common_empty, null, true)
                            (lottieEmptyView.findViewById<View>(R.id.lottie_empty_view) as LottieAnimationView).run {
                                // The animation is looped forever and stays until the next success
                                // removes this view.
                                setAnimation("loading.json")
                                repeatCount = LottieDrawable.INFINITE
                                playAnimation()
                            }
                            addView(
                                lottieEmptyView,
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            )
                        }
                    }
                    // 消除弹窗等待动画
                    (this.home).dismissLoadingDialog()
                    (this.home).finishSmartRefresh(home.smart_home)
                }
                is Resource.ErrorState -> {
                    // Only an explicit true shows the toast; null or false skips it.
                    if (showToast == true) {
                        // Needs the fragment to still be attached, since a null context throws
                        // here.
                        AppUtil.showErrorToast(
                            fragment.context!!,
                            resource.error.errorMsg
                        )
                    }
                    // As with loading, an error screen replaces content only if no load has
                    // succeeded yet.
                    if (fragment.resultState != ResultState.SUCCESS) {
                        fragment.showErrorState(resource.error.errorMsg)
                    }
                    (this.home).dismissLoadingDialog()
                    (this.home).finishSmartRefresh(home.smart_home)
                }
            }
        }

    }


    /**
     * The title comes from the "title" argument, converted with toString; without it the layout's
     * own text stays.
     */
    override fun setupTitle() {
        arguments?.apply {
            get("title")?.run {
                // 设置title标题
                tv_home_title.text = toString()
            }
        }
    }



    override fun initListeners() {

    }

    override fun initView() {

        // 设置标题栏的顶部间距
        flHomeTitle.run {
            // Assumes the title's parent is a LinearLayout, and pushes it below the status bar by
            // that bar's height.
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = BarUtils.getStatusBarHeight()
            }
        }

        // 设置下拉刷新
        smart_home.run {
            // Pull-to-refresh calls onRefresh, which reloads; this screen never triggers
            // load-more.
            setOnRefreshListener(this@HomeFragment)
            setEnableRefresh(true)
            setEnableLoadMore(false)
        }

        // 视图点击事件
        AppUtil.setClickListeners(
            this,
            rl_home_banner
        )

        // 热门贷款
        loanAdapter = LoanAdapter(requireContext()).apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // 记录本地的点击事件
                    val loanData = adapter.data[position] as LoanData
                    clickedLoans.add(loanData)
                    // 跳转到 WebActivity
                    val url = loanData.accessUrl
                    val productId = loanData.productId
                    // Example: a decoded URL ending in "path?b=1&" loses the trailing & and, with
                    // params present but no productId, gains "&productId=7". A URL without params
                    // gets "?productId=7". An empty URL is passed on as an empty string.
                    val realUrl = if (TextUtils.isEmpty(url)) {
                        ""
                    } else {
                        var dealUrlStr = Uri.decode(url)
                        if (dealUrlStr.endsWith("&")) dealUrlStr = dealUrlStr.substring(0, dealUrlStr.length - 1)
                        val urlBuilder = StringBuilder(dealUrlStr)
                        val dataMap = AppUtil.parseUrl(dealUrlStr).params
                        if (dataMap.isEmpty()){
                            urlBuilder.append("?productId=").append(productId)
                        } else {
                            if (!dataMap.containsKey("productId")) urlBuilder.append("&productId=").append(productId)
                        }
                        urlBuilder.toString()
                    }
                    // Skipped when the fragment has no activity, so a tap during detach opens
                    // nothing.
                    activity?.run {
                        val intent = Intent(this, WebActivity::class.java)
                        AppUtil.putExtras(intent, Pair("url", realUrl))
                        startActivity(intent)
                    }
                }
            })
        }
        recycler_home_hot.run {
            adapter = loanAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    override fun isLoadMoreEnabled(): Boolean = true

    override fun loadData() {
        val userPhone = AppUtil.getString("user_phone")
        // An empty stored phone is treated as logged out: a toast is shown and login opens instead
        // of loading.
        if (userPhone.isNotEmpty()){
            // bannerTotal and clickedLoans carry state from earlier loads into this request.
            mViewModel.loadLoanData(1, startPage, pageSize, bannerTotal, clickedLoans)
        } else {
            ToastUtil.show("请重新登录", 0)
            LoginActivity.start(requireContext())
        }
    }

    override fun onResume() {
        // Loads only while the base flag isLoaded is false, showing the dialog that the observer
        // dismisses on success or error.
        if (!isLoaded) {
            showLoadingDialog()
            loadData()
        }
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v) {
            rl_home_banner -> {
                // Reads the adapter's data at bannerIndex; the observer sets that index against
                // the same list it gives the adapter. For example, with bannerIndex 1 the banner
                // and this tap both refer to the second loan.
                val loanData = loanAdapter.data[bannerIndex] as LoanData
                // 跳转到 WebActivity
                val url = loanData.accessUrl
                val productId = loanData.productId
                // Builds the same productId URL as the list-item click in initView, so both entry
                // points open WebActivity with matching links.
                val realUrl = if (TextUtils.isEmpty(url)) {
                    ""
                } else {
                    var dealUrlStr = Uri.decode(url)
                    if (dealUrlStr.endsWith("&")) dealUrlStr = dealUrlStr.substring(0, dealUrlStr.length - 1)
                    val urlBuilder = StringBuilder(dealUrlStr)
                    val dataMap = AppUtil.parseUrl(dealUrlStr).params
                    if (dataMap.isEmpty()){
                        urlBuilder.append("?productId=").append(productId)
                    } else {
                        if (!dataMap.containsKey("productId")) urlBuilder.append("&productId=").append(productId)
                    }
                    urlBuilder.toString()
                }
                activity?.run {
                    val intent = Intent(this, WebActivity::class.java)
                    AppUtil.putExtras(intent, Pair("url", realUrl))
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Reloads without the loading dialog; the observer ends the refresh animation on success or
     * error.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
    }


}
