/*
 * Plain data holders read by the screens. Only RecordBean is Serializable, and that lets it travel
 * as an intent extra to the record status screen.
 */
package com.market.banking.entity

import java.io.Serializable

/**
 * As a data class, its equals, hashCode and copy use all eight fields, so two loans with the same
 * values compare equal.
 */
data class LoanData(
    val productId: Int,
    val name: String?,
    val logo: String?,
    val amountRange: String,
    val rate: String?,
    val successRate: String?,
    val explains: String?,
    val accessUrl: String
)

class RecordBean(
    val status: Int,
    val logo: String?,
    val proName: String?,
    val hopeQuota: Int,
    val userPhone: String?,
    val userName: String?,
    val userId: String?,
    val deadLine: String?,
    val repaymentType: String?,
    val interest: String?,
    val interestRate: String?,
    val bankId: String?,
    val bankName: String?,
    val bankPhone: String?,
    val profession: String?,
    val monthlyIncome: String?,
    val company: String?,
    val education: String?,
    val marriage: String?,
    val census: String?,
    val location: String?,
    val address: String?
) : Serializable

class ConfigBean(val loginModel: Int)

class UserDataBean(val userId: String?, val account: String?, val userName: String?)

class VerifyCodeBean(val phone: String?)

/** A bottom tab's icon when selected ([getResource]) and when not ([getUnCheckResource]). */
class BottomResourceData(val getResource: () -> Int, val getUnCheckResource: () -> Int)
