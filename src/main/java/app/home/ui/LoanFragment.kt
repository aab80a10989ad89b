/*
 * Shows a paged, pull-to-refresh list of loan products and opens a tapped product's link in
 * WebActivity. Refresh and load-more set pageNo and call loadData, which asks HomeViewModel for
 * that page, passing the current item count and the set of tapped loans. Results come back through
 * LoanObserver on loanResult. The observer replaces the list on page 1 and appends on later pages.
 * It shows an animated empty view when the first page is empty, and rolls pageNo back when a later
 * page is empty or fails. A request needs a stored user phone; without one the login screen opens
 * instead.
 */
package app.home.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.blankj.utilcode.util.BarUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.market.banking.R
import com.market.banking.entity.LoanData
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.WebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.win.fish.R as FishR
import com.zensatra.base.entity.PageListData
import app.ui.adapter.LoanAdapter
import app.ui.common.BaseFragment
import app.viewmodel.HomeViewModel
import base.state.Resource
import base.state.ResultState
import base.ui.BaseListFragment
import common.util.AppUtil
import common.util.LogUtil
import common.util.ToastUtil

class LoanFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Created in initViewModel; loadData uses it, so a load that runs before initViewModel would
     * throw on the uninitialized lateinit.
     */
    private lateinit var viewModel: HomeViewModel
    /**
     * Built in initView; the observer reaches it directly to set or append rows, and its size
     * feeds itemCount.
     */
    private lateinit var loanAdapter: LoanAdapter

    /**
     * Row count after the last successful response, sent with every request; it stays 0 until the
     * first page arrives.
     */
    private var itemCount: Int = 0

    /**
     * Loans the user has tapped; entries are only ever added, on item click, and the whole set
     * goes with each load request.
     */
    private val selectedLoans = mutableSetOf<LoanData>()


    override fun getLayoutId() = FishR.layout.fragment_loan

    override fun usesTitleBar() = true


    /**
     * Starts the first load, with the loading overlay, before the base class's onResume runs; once
     * hasLoaded is true, resuming sends no request.
     */
    override fun onResume() {
        if (!hasLoaded) {
            showLoading()
            loadData()
        }
        super.onResume()
    }

    /**
     * The "title" argument may be of any type, and the string template turns it into text; with no
     * arguments or no such key, the layout's own title text stays.
     */
    override fun setupTitle() {
        arguments?.get("title")?.let {
            requireView().findViewById<AppCompatTextView>(R.id.tv_loan_title).text = "$it"
        }
    }

    /**
     * Each request is gated on a non-empty stored phone. An empty one, as left by MineFragment's
     * logout or a successful account removal, shows a toast and opens LoginActivity without
     * requesting.
     */
    override fun loadData() {
        val phone = AppUtil.getSpString("user_phone")
        if (phone.isNotEmpty()) {
            viewModel.loadLoanData(2, pageNo, pageSize, itemCount, selectedLoans)
        } else {
            ToastUtil.show("请重新登录", 0)
            LoginActivity.start(requireContext())
        }

    }

    override fun initView() {
        // Moves the title bar below the status bar by setting its top margin to the status bar
        // height; the cast expects flLoanTitle's parent to be a LinearLayout.
        val params =
            requireView().findViewById<FrameLayout>(R.id.flLoanTitle).layoutParams as LinearLayout.LayoutParams
        params.topMargin = BarUtils.getStatusBarHeight()
        requireView().findViewById<FrameLayout>(R.id.flLoanTitle).layoutParams = params

        // The fragment itself handles pull-to-refresh and load-more, and these two callbacks drive
        // pageNo.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_loan).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_loan).setOnLoadMoreListener(this)
        loanAdapter = LoanAdapter(requireContext())
        loanAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The rows are LoanData, matching what setList and addData put into the adapter.
                val data = adapter.data[position] as LoanData
                val accessUrl = data.accessUrl
                val productId = data.productId
                selectedLoans.add(data)
                // Appends productId to the decoded URL unless it already carries one
                val finalUrl = if (accessUrl.isEmpty()) {
                    ""
                } else {
                    // Example: a decoded URL ending in "apply?k=1&" loses its trailing "&" so the
                    // separator is not doubled. If parseUrl reports k and no productId,
                    // "&productId=7" is added, giving "apply?k=1&productId=7". A URL with no
                    // parsed parameters gets "?productId=7" instead.
                    val decodedUrl = Uri.decode(accessUrl)
                    val fixedUrl =
                        if (decodedUrl.endsWith("&")) decodedUrl.substring(0, decodedUrl.length - 1) else decodedUrl
                    val urlBuilder = StringBuilder(fixedUrl)
                    val urlParams = AppUtil.parseUrl(fixedUrl).params
                    if (urlParams.isEmpty()) {
                        urlBuilder.append("?productId=").append(productId)
                    } else if (!urlParams.containsKey("productId")) {
                        urlBuilder.append("&productId=").append(productId)
                    }
                    urlBuilder.toString()
                }
                // Runs only while attached to an activity; an empty accessUrl still opens
                // WebActivity, with an empty "url".
                activity?.let {
                    val intent = Intent(it, WebActivity::class.java)
                    AppUtil.fillIntentArguments(intent, "url" to finalUrl)
                    it.startActivity(intent)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_loan).adapter = loanAdapter

    }

    override fun initViewModel() {
        // The observer follows the fragment's own lifecycle and gets this fragment both as the
        // list base and as LoanFragment, with error toasts turned on.
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        viewModel.loanResult.observe(this, LoanObserver(this, true, this))
    }

    /**
     * Routes each Resource emitted on loanResult to the list UI; values of any other type fall
     * through the when and are ignored. When created in initViewModel, fragment and loanFragment
     * are the same object.
     */
    class LoanObserver<T>(
        private val fragment: BaseListFragment,
        private val showToast: Boolean?,
        private val loanFragment: LoanFragment
    ) : Observer<T> {
        override fun onChanged(o: T) {
            when (o) {
                is Resource.LoadingState -> {
                    // The full-page loading state appears only before a page has succeeded, so a
                    // refresh or load-more keeps the current list on screen.
                    if (fragment.pageState != ResultState.SUCCESS) {
                        fragment.showLoadingState()
                    }
                }

                is Resource.ResourceSuccess -> {
                    fragment.hideLoadingState()
                    @Suppress("UNCHECKED_CAST")
                    val data = o.data as PageListData<LoanData>
                    if (loanFragment.pageNo == 1) {
                        // An earlier empty view goes first, so empty views don't stack up or stay beside the list.
                        loanFragment.requireView().findViewById<LinearLayout>(R.id.ll_loan)
                            .run { findViewById<View>(FishR.id.lottie_empty_view)?.let { removeView(it.parent as View) } }
                        if (data.list.isNotEmpty()) {
                            loanFragment.requireView().findViewById<SmartRefreshLayout>(R.id.smart_loan)
                                .visibility = View.VISIBLE

                            loanFragment.loanAdapter.setList(data.list)
                        } else {
                            // An empty first page hides the list and inflates the common empty
                            // layout with a looping animation, sized to fill ll_loan.
                            loanFragment.requireView().findViewById<SmartRefreshLayout>(R.id.smart_loan)
                                .visibility = View.GONE
                            loanFragment.requireView().findViewById<LinearLayout>(R.id.ll_loan)
                                .run {
                                    val inflater =
                                        loanFragment.requireContext()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                    // With a null root the attach flag has no effect, so the view
                                    // is attached only by the addView below.
                                    val view = inflater.inflate(FishR.layout.common_empty, null, true)
                                    view.findViewById<LottieAnimationView>(FishR.id.lottie_empty_view)
                                        .run {
                                            setAnimation("loading.json")
                                            repeatCount = LottieDrawable.INFINITE
                                            playAnimation() // 开始动画
                                        }
                                    addView(
                                        view, ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                        )
                                    )
                                }
                        }
                    } else {
                        LogUtil.d("pageNo:" + loanFragment.pageNo)
                        // An empty later page shows a toast and steps pageNo back. For example, an
                        // empty page 3 returns pageNo to 2, so the next load-more asks for page 3
                        // again.
                        if (data.list.isNotEmpty()) {
                            loanFragment.loanAdapter.addData(data.list)
                        } else {
                            ToastUtil.show("暂无更多数据", 0)
                            loanFragment.pageNo -= 1
                        }
                    }
                    loanFragment.itemCount = loanFragment.loanAdapter.data.size // 更新 item 计数
                    // This uses the pageSize reported in the response, not list.size, to pick the
                    // flag passed to setNoMoreData.
                    if (data.pageSize < loanFragment.pageSize) {
                        // Example: a request with pageSize 10 that gets a reported 8 turns
                        // load-more off, while a reported 10 or more keeps it on.
                        loanFragment.requireView().findViewById<SmartRefreshLayout>(R.id.smart_loan)
                            .setNoMoreData(true)
                    } else {
                        loanFragment.requireView().findViewById<SmartRefreshLayout>(R.id.smart_loan)
                            .setNoMoreData(false)
                    }
                    // Both the overlay and the refresh layout's spinner end on every success,
                    // whichever branch ran above.
                    loanFragment.hideLoading()
                    loanFragment.finishSmartRefresh(loanFragment.requireView().findViewById<SmartRefreshLayout>(R.id.smart_loan))
                }

                is Resource.ErrorState -> {
                    // On an error, a toast appears when enabled, and the full error view appears
                    // only while no page has succeeded, so a failed refresh leaves the old list
                    // visible.
                    if (showToast == true) {
                        AppUtil.showToast(fragment.context!!, o.error.errorMsg)
                    }
                    if (fragment.pageState != ResultState.SUCCESS) {
                        fragment.showError(o.error.errorMsg)
                    }
                    // A failed later page rolls pageNo back, as an empty one does.
                    if (loanFragment.pageNo > 1) loanFragment.pageNo -= 1
                    loanFragment.hideLoading()
                    loanFragment.finishSmartRefresh(loanFragment.requireView().findViewById<SmartRefreshLayout>(R.id.smart_loan))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Resetting to page 1 makes the success branch replace the list and clear or rebuild the empty
     * view.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNo = 1
        loadData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before the request. An empty or failed response rolls it back.
        pageNo++
        loadData()
    }

    /**
     * Empty: row taps are handled by the adapter listener set in initView.
     */
    override fun onClick(v: View?) {

    }

    /**
     * Empty: loading starts from onResume and the refresh callbacks instead.
     */
    override fun onLazyLoad() {

    }
}
