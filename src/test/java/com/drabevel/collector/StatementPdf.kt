package com.drabevel.collector

import android.content.Context
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.File

/** Writes a one-page PDF to [file] with one line of text for each of [lines]. */
fun writeStatementPdf(context: Context, file: File, vararg lines: String): File {
    PDFBoxResourceLoader.init(context)
    PDDocument().use { doc ->
        val page = PDPage().also { doc.addPage(it) }
        PDPageContentStream(doc, page).use { cs ->
            cs.beginText()
            cs.setFont(PDType1Font.HELVETICA, 9f)
            cs.setLeading(12f)
            cs.newLineAtOffset(30f, 760f)
            lines.forEach { cs.showText(it); cs.newLine() }
            cs.endText()
        }
        doc.save(file)
    }
    return file
}
