/*
 * Carries one SMS message plus its optional bank, amount and transaction type.
 */
package com.drabevel.collector.data.models

data class SmsTransaction(
    val id: Long = 0,
    val sender: String,
    val body: String,
    val date: Long,
    val bank: String?,
    val amount: Double?,
    val type: TransactionType
)
