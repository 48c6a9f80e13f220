/*
 * Counts the address-book contacts and how many of them have a display name that reads as a full
 * name, and returns both counts as ContactsStats.
 */
package com.drabevel.collector.data.collectors

import android.content.Context
import android.provider.ContactsContract

/**
 * Estadísticas de la agenda de contactos.
 */
class ContactsStatsCollector(private val context: Context) {

    data class ContactsStats(
        val totalContacts: Int,
        val contactsWithFullName: Int
    )

    /**
     * Un nombre completo tiene al menos dos palabras de letras (nombre y apellido).
     */
    fun collectContactsStats(): ContactsStats {
        var total = 0
        var fullNames = 0
        /**
         * A null cursor from the provider leaves both counts at zero.
         */
        context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                total++
                val words = cursor.getString(0).orEmpty().trim().split(Regex("\\s+"))
                if (words.count { word -> word.length >= 2 && word.all { it.isLetter() } } >= 2) fullNames++
            }
        }
        return ContactsStats(totalContacts = total, contactsWithFullName = fullNames)
    }
}
