/*
 * Gives tab pages one setup order and a one-time lazy load. The init hooks run only after the
 * layout from getLayoutId is inflated, so they can look up views. The state methods only record a
 * ResultState and draw nothing. All the loading-dialog names forward to the open showLoading and
 * dismissLoading hooks, which do nothing until a page overrides them.
 */
package base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import base.state.ResultState
import com.airbnb.lottie.LottieAnimationView

/**
 * A tab's page: inflates its layout, then calls initViewModel, initView, initListeners and
 * setupTitle; the first resume calls onLazyLoad.
 */
abstract class BaseListFragment : Fragment(), View.OnClickListener {

    var resultState: ResultState? = null
    /**
     * Set to true before onLazyLoad runs, so a resume triggered from inside it cannot load twice.
     * Nothing shown resets it, so later resumes of the same instance never reload.
     */
    var isLoaded = false
    val hasLoaded get() = isLoaded
    val pageState get() = resultState
    var lottieView1: LottieAnimationView? = null
    var lottieView2: LottieAnimationView? = null

    abstract fun getLayoutId(): Int
    open fun initViewModel() {}
    open fun initView() {}
    open fun initListeners() {}
    open fun setupTitle() {}
    open fun usesTitleBar() = false
    open fun isLoadMoreEnabled() = false
    open fun loadData() {}
    open fun onLazyLoad() {}
    open fun showLoading() {}
    open fun dismissLoading() {}
    fun showLoadingDialog() = showLoading()
    fun hideLoading() = dismissLoading()
    fun dismissLoadingDialog() = dismissLoading()

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
        initListeners()
        setupTitle()
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            onLazyLoad()
        }
    }

    fun showLoadingState() {
        resultState = ResultState.LOADING
    }

    fun hideLoadingState() {
        resultState = ResultState.SUCCESS
    }

    fun showErrorState(message: String?) {
        resultState = ResultState.ERROR
    }

    fun showError(message: String?) = showErrorState(message)
}
