/*
 * App categories; TRANSPORTE, DELIVERY and NEGOCIO mark work apps for profiling.
 */
package com.drabevel.collector.data.models

enum class AppCategory {
    BANCO,
    BILLETERA,
    FINTECH,
    TRANSPORTE,
    DELIVERY,
    NEGOCIO
}
