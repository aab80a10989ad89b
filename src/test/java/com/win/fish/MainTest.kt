/*
 * These tests drive MainActivity under Robolectric against the AppRule server. Most tests log in
 * through the rule, build the activity with setup(), then either read views or call fragment
 * callbacks such as onRefresh and onLoadMore directly. Lists fill only after the server answers,
 * so every view lookup is guarded by waitFor. tapHome() takes one intent from the activity's
 * started queue per call, so successive taps each see their own launch. The last test calls
 * LoanListRepository inside runBlocking to trace how a set of carried loans is reordered into a
 * page.
 */
package com.win.fish

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.home.ui.HomeFragment
import app.home.ui.LoanFragment
import app.repository.LoanListRepository
import app.ui.adapter.LoanAdapter
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.tabs.TabLayout
import com.market.banking.entity.LoanData
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.MainActivity
import com.market.banking.ui.activity.WebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTest {
    @get:Rule val app = AppRule()

    /**
     * setup() runs the activity through create, start, resume and visible, so fragments are
     * attached and their first requests have been sent before the caller reads any view.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * first() throws if no fragment of type T has been added yet, so a tab whose fragment is
     * created only when selected must be selected before this call.
     */
    private inline fun <reified T> MainActivity.page() = supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** Taps row [i] of the home list and returns the "url" WebActivity got. */
    private fun tapHome(main: MainActivity, i: Int): String? {
        val list = main.findViewById<RecyclerView>(R.id.recycler_home_hot)
        // A row's view holder exists only after the adapter is filled and laid out, so clicking
        // before this wait would dereference null.
        waitFor { list.findViewHolderForAdapterPosition(i) != null }
        list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so a second tap never
        // sees the first launch again.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        return started.getStringExtra("url")
    }

    @Test
    fun selectingATabColoursItsTitleAndIcon() {
        app.logIn()
        val main = main()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        // The tabs are, in order, home, loan and mine, as the icon ids asserted below show.
        assertEquals(3, tabs.tabCount)
        // Both colour resources are resolved to ARGB ints against the activity, so the titles are
        // compared by actual colour, not by resource id.
        val (selected, unselected) = listOf(R.color.tab_selected, R.color.tab_unselected).map { ContextCompat.getColor(main, it) }
        fun title(i: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title)
        // createdFromResId is the drawable resource the shadow recorded, which tells the selected
        // and unselected icon variants apart.
        fun icon(i: Int) = shadowOf(tabs.getTabAt(i)!!.customView!!.findViewById<ImageView>(R.id.iv_img).drawable).createdFromResId
        tabs.getTabAt(2)!!.select()
        // Selecting tab 2 recolours all three titles. Only the selected title takes the selected
        // colour, and the other two keep the unselected one.
        assertEquals(listOf(unselected, unselected, selected), (0..2).map { title(it).currentTextColor })
        assertEquals(listOf(R.drawable.ic_tab_home, R.drawable.ic_tab_loan, R.drawable.ic_tab_mine_selected), (0..2).map { icon(it) })
    }

    @Test
    fun homeBannerRotatesOnRefreshAndRowsOpenProducts() {
        app.logIn()
        val main = main()
        val amount = main.findViewById<TextView>(R.id.tv_home_amount)
        val list = main.findViewById<RecyclerView>(R.id.recycler_home_hot)
        // Waiting for all three home products before looking up view holders keeps the lookups
        // from racing the first load.
        waitFor { list.adapter!!.itemCount == 3 }
        // Each row draws the logo that the server's answer names.
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.iv_loan_logo)?.drawable is BitmapDrawable }
        // The first load shows product 2 ("2000-60000"), the next load product 3.
        assertEquals("60000", amount.text.toString())
        assertEquals("产品简介: 测试产品，无真实放款", main.findViewById<TextView>(R.id.tvHomeBannerExplanation).text.toString())
        // Calling onRefresh directly skips the pull gesture but starts the same reload, whose
        // answer moves the banner on to the next product.
        main.page<HomeFragment>().onRefresh(main.findViewById<SmartRefreshLayout>(R.id.smart_home))
        waitFor { amount.text.toString() == "70000" }
        // The rows build their URLs differently. Row 0 gets both id=1 and productId=1 appended,
        // while row 1's URL gets only productId=2.
        assertEquals("http://127.0.0.1/h5/product.html?id=1&productId=1", tapHome(main, 0))
        assertEquals("http://127.0.0.1/h5/p2?productId=2", tapHome(main, 1))
    }

    @Test
    fun homeUrlKeepsAGivenProductIdAndEmptyStaysEmpty() {
        app.logIn()
        // products() is the server's live list, so changes made before main() alter what the first
        // load returns.
        val products = app.server.products()
        // The URL arrives percent-encoded. The app decodes it, keeps the productId=9 already
        // present instead of appending one, and drops the trailing "&".
        products[0].addProperty("accessUrl", "http%3A%2F%2F127.0.0.1%2Fh5%2Fp%3Fa%3D1%26productId%3D9%26")
        products[2].addProperty("accessUrl", "")
        val main = main()
        assertEquals("http://127.0.0.1/h5/p?a=1&productId=9", tapHome(main, 0))
        assertEquals("", tapHome(main, 2))
    }

    @Test
    fun homeWithAnEmptyGroupShowsTheEmptyView() {
        app.logIn()
        // Removing every product with groupId 1 leaves the home group with nothing to show.
        app.server.products().removeIf { it["groupId"].asInt == 1 }
        val main = main()
        // An empty group hides the refresh layout, and the empty view is then found inside
        // ll_home.
        waitFor { main.findViewById<View>(R.id.smart_home).visibility == View.GONE }
        assertNotNull(main.findViewById<View>(R.id.ll_home).findViewById<View>(R.id.lottie_empty_view))
    }

    @Test
    fun homeWithoutAStoredPhoneAsksToLogIn() {
        // No logIn here: with the stored phone empty, opening home toasts and launches
        // LoginActivity.
        SPUtils.getInstance().put("user_phone", "")
        val main = main()
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun loanPagesAppendUntilAnEmptyPage() {
        app.logIn()
        val main = main()
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val loan = main.page<LoanFragment>()
        val adapter = main.findViewById<RecyclerView>(R.id.recycler_loan).adapter as LoanAdapter
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.smart_loan)
        // The first page holds ten loans.
        waitFor { adapter.data.size == 10 }
        // A failed load-more is asked for again by the next one.
        System.setProperty("api.base", "http://127.0.0.1:1")
        loan.onLoadMore(refresh)
        waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.ConnectException) }
        // After the base URL is restored, the retry asks for the same page again and adds 3 rows:
        // 10 + 3 = 13.
        System.setProperty("api.base", app.server.baseUrl())
        loan.onLoadMore(refresh)
        waitFor { adapter.data.size == 13 }
        loan.onLoadMore(refresh)
        waitFor { ShadowToast.getTextOfLatestToast() == "暂无更多数据" }
        // pageNo counts only pages that loaded rows. It went from 1 to 2 on the three-row page,
        // and neither the failed load nor the empty page advanced it.
        assertEquals(2, loan.pageNo)
    }

    @Test
    fun clickedLoansGoLastOnlyOnAPageOfTheCarriedSize() = runBlocking {
        app.logIn()
        val repo = LoanListRepository()
        suspend fun ids(tempPageSize: Int, carried: MutableSet<LoanData>) =
            repo.getLoanList(1, 1, 10, tempPageSize, carried).data.list.map { it.productId }
        // tempPageSize 0 with an empty set returns the plain page [1, 2, 3].
        val page = repo.getLoanList(1, 1, 10, 0, mutableSetOf()).data.list
        // Page [1,2,3] and carried {2, 99}: 2 is moved, 99 added, both last.
        val carried = mutableSetOf(page[1], page[0].copy(productId = 99))
        // Traced: the page [1, 2, 3] has size 3, matching tempPageSize 3. Carried loan 2 is taken
        // out of its place, then 2 and 99 are appended, giving [1, 3, 2, 99].
        assertEquals(listOf(1, 3, 2, 99), ids(3, carried))
        // A carried set as large as the page is dropped, as is any set when the page size differs.
        val full = page.toMutableSet()
        // full holds 3 loans, as many as the page, so it is ignored and [1, 2, 3] comes back. With
        // tempPageSize 10 against a page of 3, carried is ignored as well.
        assertEquals(listOf(1, 2, 3, 1, 2, 3), ids(3, full) + ids(10, carried))
        // The sets passed in are emptied in place by these calls.
        assertTrue(full.isEmpty() && carried.isEmpty())
    }
}
