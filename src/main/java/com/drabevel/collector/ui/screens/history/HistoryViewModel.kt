/*
 * Turns stored credit score records into display rows, publishes them as a read-only StateFlow,
 * and deletes records by id. Collection starts in init, and each emission replaces the whole list.
 * Reads go through the repository, while deletion calls the DAO of the same database directly.
 */
package com.drabevel.collector.ui.screens.history

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.repository.ScoringRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val database = ScoringDatabase.getDatabase(application)
    private val repository = ScoringRepository(database)

    /**
     * Starts empty, so observers see an empty list until the first emission has been mapped.
     */
    private val _scores = MutableStateFlow<List<ScoreHistoryItem>>(emptyList())
    val scores: StateFlow<List<ScoreHistoryItem>> = _scores.asStateFlow()

    init {
        loadScores()
    }

    private fun loadScores() {
        viewModelScope.launch {
            // Runs for as long as viewModelScope lives. statementCount counts the comma-separated
            // ids, so "a,b,c" gives 3 and an empty string gives 1.
            repository.getAllScores().collect { scoreEntities ->
                _scores.value = scoreEntities.map { entity ->
                    ScoreHistoryItem(
                        id = entity.id,
                        score = entity.score,
                        maxPossible = entity.maxPossible,
                        level = entity.level,
                        date = formatDate(entity.calculatedAt),
                        timestamp = entity.calculatedAt,
                        declaredIncome = entity.declaredIncome,
                        observedIncome = entity.observedIncome,
                        statementCount = entity.statementIds.split(",").size
                    )
                }
            }
        }
    }

    private fun formatDate(timestamp: Long): String {
        // The pattern is day/month/year with a 24-hour clock, in the default locale and time zone,
        // and a new formatter is built on each call.
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        return formatter.format(Date(timestamp))
    }

    /**
     * Fetches the row first and deletes the fetched entity, so an unknown id does nothing.
     */
    fun deleteScore(id: Long) {
        viewModelScope.launch {
            database.creditScoreDao().getScoreById(id)?.let { database.creditScoreDao().deleteScore(it) }
        }
    }
}
