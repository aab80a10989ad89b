/*
 * Turns a network failure into an exception whose errorMsg holds user-facing text taken from the
 * app's string resources. The text comes either from a server message or from the type of a caught
 * throwable. Both constructors call super() without a message, so errorMsg, not message, carries
 * the text.
 */
package net.gardanex

import com.win.fish.R
import com.zensatra.base.application.BaseApplication
import com.google.gson.JsonSyntaxException
import rxhttp.wrapper.exception.ParseException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * 网络异常处理封装
 */
class NetException : Exception{

    var errorMsg: String

    constructor(message: String?) : super() {
        // A null message goes through toErrorText(null), which matches no type and yields the
        // generic ElseNetException text.
        this.errorMsg = message?:toErrorText(null)
    }

    constructor(throwable: Throwable) {
        errorMsg = toErrorText(throwable)
    }


    fun toErrorText(e: Throwable?) = when{
        // ConnectException is a SocketException, so it is checked first
        e is ConnectException -> BaseApplication.instance.getString(R.string.ConnectException)
        e is SocketException -> BaseApplication.instance.getString(R.string.SocketException)
        e is UnknownHostException -> BaseApplication.instance.getString(R.string.UnknownHostException)
        e is JsonSyntaxException -> BaseApplication.instance.getString(R.string.JsonSyntaxException)
        e is SocketTimeoutException -> BaseApplication.instance.getString(R.string.SocketTimeoutException)
        // A java.util.concurrent TimeoutException gets the same text as a socket timeout.
        e is TimeoutException -> BaseApplication.instance.getString(R.string.SocketTimeoutException)
        // A parse error shows its own message when it has one.
        e is ParseException -> e.message?:BaseApplication.instance.getString(R.string.JsonSyntaxException)
        else -> BaseApplication.instance.getString(R.string.ElseNetException)
    }

}
