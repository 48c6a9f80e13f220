package com.drabevel.collector.data.parsers

import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType

/**
 * Turns statement text into transactions. Each dated anchor line opens one transaction, and an
 * optional bare amount on the next line is stored as its balance.
 */
class UnionStatementParser {

    fun parse(text: String): List<ParsedTransaction> {
        val transactions = mutableListOf<ParsedTransaction>()
        val lines = text.split("\n")
        
        // Pattern to detect the start of a transaction line:
        // Date: DD/MM/YYYY
        // Followed by description
        // Followed by a 5+ digit reference code
        // Followed by the amount
        // Regex explanation:
        // ^(\d{2}/\d{2}/\d{4})           -> Matches date at the start of the line
        // (.+?)                          -> Non-greedy matches the description
        // (\d{5,})                       -> Matches the trailing document/reference code (5 or more digits)
        // \s+                            -> Spaces
        // ([\d.,]+)$                     -> The amount at the end of the line
        
        val anchorPattern = Regex("^(\\d{2}/\\d{2}/\\d{4})(.+?)(\\d{5,})\\s+([\\d.,]+)$")

        // Pattern to detect lines that are JUST an amount, which is the difference data
        val billedPattern = Regex("^([\\d.,]+)$")
        
        var currentTx: ParsedTransaction? = null
        
        for (line in lines) {
            val trimmed = line.trim()
            if (trimmed.isBlank()) continue
            
            val anchorMatch = anchorPattern.find(trimmed)
            
            if (anchorMatch != null) {
                // A new transaction anchor closes the one still open
                if (currentTx != null) {
                    transactions.add(currentTx)
                }
                
                val dateStr = anchorMatch.groupValues[1]
                val descRaw = anchorMatch.groupValues[2].trim()
                val code = anchorMatch.groupValues[3]
                // Commas are dropped as thousands separators, so "1,234.50" parses as 1234.50.
                val amountStr = anchorMatch.groupValues[4].replace(",", "")
                // An amount that does not parse, such as "1.2.3", still yields a transaction, with
                // amount 0.0.
                val amount = amountStr.toDoubleOrNull() ?: 0.0
                
                // Clean up the description
                val cleanDesc = "$descRaw $code"
                
                // Determine type
                // Deposits are marked with "N/C", "ABONO", "CREDITO", "TRASPASO A FAVOR" or "PREMIO";
                // anything else is treated as an expense.
                val type = when {
                    // Checks run on the description without the reference code. They are
                    // case-sensitive substring tests, so a lower-case "abono" stays EGRESO.
                    descRaw.contains("N/C") -> TransactionType.INGRESO
                    descRaw.contains("ABONO") -> TransactionType.INGRESO
                    descRaw.contains("CREDITO") -> TransactionType.INGRESO
                    descRaw.contains("TRASPASO A FAVOR") -> TransactionType.INGRESO
                    descRaw.contains("PREMIO") -> TransactionType.INGRESO
                    else -> TransactionType.EGRESO
                }
                
                currentTx = ParsedTransaction(
                    date = dateStr,
                    description = cleanDesc,
                    amount = amount,
                    type = type,
                    balance = null
                )
            } else if (currentTx != null) {
                // If we don't match the anchor, maybe it's the difference line.
                val billedMatch = billedPattern.find(trimmed)
                
                // The difference line is expected to be the numeric amount string by itself.
                if (billedMatch != null && trimmed.length < 20) { 
                    // Only the first non-anchor line after an anchor is examined. Commas are
                    // dropped here as in the anchor amount.
                    val billedStr = billedMatch.groupValues[1].replace(",", "")
                    val billedAmt = billedStr.toDoubleOrNull()
                    
                    if (billedAmt != null) {
                        // If the difference line does not parse, balance stays null, but the
                        // transaction is still closed below.
                        currentTx = currentTx.copy(balance = billedAmt)
                    }
                }
                
                // Whether or not it was a difference line, the transaction is closed here
                transactions.add(currentTx)
                // Once closed, any further lines before the next anchor are ignored, as are lines
                // before the first anchor.
                currentTx = null
            }
        }
        
        // Catch the last transaction if it was left open
        if (currentTx != null) {
            transactions.add(currentTx)
        }
        
        return transactions
    }
}
