package com.drabevel.collector.data.models

// Tipo de documento fuente de donde se extrajo/proceso el movimiento.
enum class StatementSourceType {
    /**
     * Reordering these constants changes their ordinals and the order of values().
     */
    PDF_WITH_QR,           // Estado de cuenta con QR verificable
    PDF_SIMPLE,            // Estado de cuenta en PDF sin firma digital
    PDF_UNVERIFIED,        // PDF sin QR
    EXCEL,                 // Hoja de calculo
    SCREENSHOT_VERIFIED,   // Screenshot de app de banco reconocida por OCR
    MANUAL_CAPTURE         // Movimiento capturado manualmente de un estado de cuenta en pantalla
}
