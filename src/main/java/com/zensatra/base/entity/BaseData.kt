/*
 * Response envelopes: dataRight checks code, and PageListData's list is a var, so callers can
 * replace the items of a page.
 */
package com.zensatra.base.entity

/**
 * The server's answer: code 1000000 means success.
 */
data class BaseData<T>(val code: Int, val msg: String, val data: T) {
    fun dataRight() = code == 1000000
}

/** One page of a list; pageSize is the number of items the server sent on this page. */
class PageListData<T>(var list: List<T>, val pageSize: Int)
