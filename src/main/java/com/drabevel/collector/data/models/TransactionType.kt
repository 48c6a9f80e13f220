/*
 * Movement kinds; the Altoke parser assigns EGRESO to negative amounts, INGRESO otherwise.
 */
package com.drabevel.collector.data.models

enum class TransactionType {
    INGRESO, 
    EGRESO, 
    SALDO, 
    UNKNOWN
}
