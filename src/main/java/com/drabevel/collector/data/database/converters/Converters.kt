/*
 * Converts ParsedTransaction lists to JSON text with Gson, and StatementSourceType values to their
 * constant names, and back again for Room's text columns.
 */
package com.drabevel.collector.data.database.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.StatementSourceType

/**
 * Type converters for Room database
 */
class Converters {
    private val gson = Gson()
    
    @TypeConverter
    fun fromTransactionList(value: List<ParsedTransaction>): String {
        return gson.toJson(value)
    }
    
    @TypeConverter
    fun toTransactionList(value: String): List<ParsedTransaction> {
        // The TypeToken keeps the element type at runtime, so Gson builds ParsedTransaction
        // objects rather than generic maps.
        val type = object : TypeToken<List<ParsedTransaction>>() {}.type
        return gson.fromJson(value, type)
    }
    
    @TypeConverter
    fun fromSourceType(value: StatementSourceType): String {
        return value.name
    }
    
    @TypeConverter
    fun toSourceType(value: String): StatementSourceType {
        // Reads by constant name, so renaming a constant makes valueOf throw for rows saved under
        // the old name.
        return StatementSourceType.valueOf(value)
    }
}
