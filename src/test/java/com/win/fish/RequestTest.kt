/*
 * These tests check the view models and the response converter directly against the AppRule server
 * by watching their LiveData<Resource> streams. request() subscribes with observeForever, starts
 * the call while holding the server's monitor, and waits until a state other than LoadingState
 * arrives. data() builds on request() and requires exactly LoadingState followed by
 * ResourceSuccess, while errorText() pulls the message out of the final ErrorState. Holding the
 * monitor orders the posts: the server cannot answer until it takes the same lock, so LoadingState
 * always comes first. The remaining tests check cancellation through a ViewModelStore and how
 * NetException turns each failure into a user text.
 */
package com.win.fish

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import app.repository.LoginRepository
import app.viewmodel.AccountDestroyViewModel
import app.viewmodel.ApplyRecordModel
import app.viewmodel.ConfigViewModel
import app.viewmodel.HomeViewModel
import app.viewmodel.LoginViewModel
import base.state.Resource
import com.google.gson.JsonSyntaxException
import com.market.banking.entity.ConfigBean
import com.market.banking.entity.LoanData
import com.market.banking.entity.RecordBean
import com.market.banking.entity.UserDataBean
import com.market.banking.entity.VerifyCodeBean
import com.zensatra.base.entity.PageListData
import kotlinx.coroutines.Job
import net.gardanex.NetException
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rxhttp.wrapper.callback.IConverter
import rxhttp.wrapper.converter.GsonConverter
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class RequestTest {
    @get:Rule val app = AppRule()

    /** Observes [live], runs [call] as a screen would, and returns the states posted until the answer. */
    private fun <T> request(live: LiveData<Resource<T>>, call: () -> Unit): List<Resource<T>> {
        val states = ArrayList<Resource<T>>()
        // observeForever needs no lifecycle owner, so states are collected without any screen
        // being started.
        live.observeForever { states.add(it) }
        // The server answers under its lock, so no answer can come before call() has posted LoadingState.
        synchronized(app.server) { call() }
        // The list then ends with the answer, whether it is a success or an error.
        waitFor { states.any { it !== Resource.LoadingState } }
        return states
    }

    /** The data of a request that posts LoadingState, then ResourceSuccess. */
    private fun <T> data(live: LiveData<Resource<T>>, call: () -> Unit): Any? {
        val states = request(live, call)
        val last = states.last()
        // On failure the check message is the server's error text, so a failing test reports why.
        check(last is Resource.ResourceSuccess) { (last as Resource.ErrorState).error.errorMsg }
        // Exactly two states are allowed, so a repeated LoadingState or any extra post fails here.
        assertEquals(listOf(Resource.LoadingState, last), states)
        return last.data
    }

    private fun <T> errorText(live: LiveData<Resource<T>>, call: () -> Unit) =
        (request(live, call).last() as Resource.ErrorState).error.errorMsg

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun eachJobGetsItsDataFromTheServer() {
        app.logIn()
        val config = ConfigViewModel()
        assertEquals(1, (data(config.configResult) { config.getConfig() } as ConfigBean).loginModel)

        val phone = "13700000000"
        val login = LoginViewModel()
        assertEquals(phone, (data(login.verifyCodeResult) { login.getVerifyCode(phone) } as VerifyCodeBean).phone)
        // sentCode reads the code the server recorded for this phone, so getVerifyCode above must
        // run before login.
        val user = data(login.loginResult) { login.login(phone, app.server.sentCode(phone)!!, 1) } as UserDataBean
        assertEquals(phone, user.account)

        val home = HomeViewModel()
        // tempPageSize 0 with an empty carried set returns the page unchanged: products 1, 2 and
        // 3.
        val page = data(home.loanResult) { home.loadLoanData(1, 1, 10, 0, mutableSetOf()) } as PageListData<*>
        assertEquals(listOf(1, 2, 3), page.list.map { (it as LoanData).productId })

        val records = ApplyRecordModel()
        // The records belong to the phone the rule logs in with.
        val list = data(records.recordResult) { records.getRecordData("13800000000") } as List<*>
        assertEquals(listOf("闪电贷", "速易贷", "轻松花"), list.map { (it as RecordBean).proName })

        val destroy = AccountDestroyViewModel()
        // The test checks the server's user list both before and after the call, not only the
        // returned text.
        assertTrue(app.server.hasUser(phone))
        assertEquals("注销成功", data(destroy.destroyResult) { destroy.destroyAccount(phone) })
        assertFalse(app.server.hasUser(phone))
    }

    @Test
    fun wrongCodeShowsTheServersMessage() {
        val login = LoginViewModel()
        // There is no logIn here. A wrong code ends in an ErrorState whose message is the server's
        // own text.
        assertEquals("验证码错误", errorText(login.loginResult) { login.login("13800000000", "000000", 1) })
    }

    @Test
    fun refusedConnectionShowsConnectText() {
        // LoadingState is not checked: a refusal can come back before it is delivered, and
        // LiveData.postValue then drops it (see LaunchVmRequest).
        System.setProperty("api.base", "http://127.0.0.1:1")
        val config = ConfigViewModel()
        assertEquals(text(R.string.ConnectException), errorText(config.configResult) { config.getConfig() })
    }

    @Test
    fun aRequestCancelledWithItsScreenPostsNoError() {
        val store = ViewModelStore()
        val config = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[ConfigViewModel::class.java]
        // viewModelScope's Job is the parent of every request the model launches, and its children
        // disappear once cancelled requests finish.
        val job = config.viewModelScope.coroutineContext[Job]!!
        val states = ArrayList<Resource<ConfigBean>>()
        config.configResult.observeForever { states.add(it) }
        // The screen's view models are cleared while the server holds the answer.
        synchronized(app.server) {
            config.getConfig()
            store.clear()
        }
        waitFor { job.children.none() }
        // Running pending main-looper work delivers any late post before the list is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Only LoadingState was posted, so the cancellation produced no ErrorState.
        assertEquals(listOf(Resource.LoadingState), states)
    }

    /**
     * Builds a bare OkHttp response around the given body, with a GsonConverter tagged on the
     * request under IConverter for the parser to use.
     */
    private fun response(body: String, code: Int = 200): Response = Response.Builder()
        .request(Request.Builder().url("http://127.0.0.1/").tag(IConverter::class.java, GsonConverter()).build())
        .protocol(Protocol.HTTP_1_1).code(code).message("")
        .body(ResponseBody.create(MediaType.parse("application/json"), body))
        .build()

    @Test
    fun converterFailuresAndTheirTexts() {
        val converter = LoginRepository.VerifyCodeConverter()
        val refused = assertThrows(ParseException::class.java) {
            // A non-success code is thrown as a ParseException that carries the server's msg,
            // which NetException passes through.
            converter.onParse(response("""{"code":1000001,"msg":"发送太频繁","data":null}"""))
        }
        assertEquals("发送太频繁", NetException(refused).errorMsg)
        // Truncated JSON fails while parsing and gets the JSON syntax text.
        val malformed = assertThrows(JsonSyntaxException::class.java) { converter.onParse(response("""{"code":""")) }
        assertEquals(text(R.string.JsonSyntaxException), NetException(malformed).errorMsg)
        // A 404 with an empty body becomes HttpStatusCodeException and gets the generic network
        // text.
        val notFound = assertThrows(HttpStatusCodeException::class.java) { converter.onParse(response("", 404)) }
        assertEquals(text(R.string.ElseNetException), NetException(notFound).errorMsg)

        // TimeoutException shares the socket-timeout text. A ParseException with only a code and
        // no message gets the JSON syntax text, unlike the one above that carried the server's
        // msg. Each exception's toString is used as the assertion message so a failure names it.
        mapOf(
            ConnectException() to R.string.ConnectException,
            SocketException() to R.string.SocketException,
            UnknownHostException() to R.string.UnknownHostException,
            SocketTimeoutException() to R.string.SocketTimeoutException,
            TimeoutException() to R.string.SocketTimeoutException,
            ParseException("1000001", null, null) to R.string.JsonSyntaxException,
        ).forEach { (e, id) -> assertEquals("$e", text(id), NetException(e).errorMsg) }
    }
}
