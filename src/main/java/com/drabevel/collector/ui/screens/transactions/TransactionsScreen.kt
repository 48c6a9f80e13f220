package com.drabevel.collector.ui.screens.transactions

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drabevel.collector.data.models.SmsTransaction
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.ui.screens.extractos.DangerColor
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate800
import com.drabevel.collector.ui.screens.extractos.Slate900
import com.drabevel.collector.ui.screens.extractos.SuccessColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SMS financieros de los últimos 30 días, con los totales de ingresos y egresos y los filtros.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransactionsScreen(
    onNavigateBack: () -> Unit,
    viewModel: TransactionsViewModel = viewModel()
) {
    val uiState = viewModel.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Transacciones SMS", fontWeight = FontWeight.Bold, color = Slate900) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = PrimaryColor)
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text("Ingresos: Bs. ${formatAmount(uiState.value.totalIncome)}", color = SuccessColor, fontWeight = FontWeight.Bold)
                Text("Egresos: Bs. ${formatAmount(uiState.value.totalExpenses)}", color = DangerColor, fontWeight = FontWeight.Bold)
            }

            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                transactionFilterChips(PrimaryColor, uiState, viewModel)
            }

            uiState.value.error?.let { Text(it, color = DangerColor) }

            when {
                uiState.value.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = PrimaryColor)
                }
                uiState.value.filteredTransactions.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        if (uiState.value.allTransactions.isEmpty()) "No hay transacciones SMS de los últimos 30 días"
                        else "No hay transacciones con este filtro",
                        color = Slate500
                    )
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    transactionsList(uiState)
                }
            }
        }
    }
}

@Composable
fun TransactionCard(transaction: SmsTransaction) {
    val (label, color) = when (transaction.type) {
        TransactionType.INGRESO -> "Ingreso" to SuccessColor
        TransactionType.EGRESO -> "Egreso" to DangerColor
        TransactionType.SALDO -> "Saldo" to PrimaryColor
        TransactionType.UNKNOWN -> "Otro" to Slate500
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Slate200)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(transaction.bank ?: transaction.sender, fontWeight = FontWeight.Bold, color = Slate900)
                Text(
                    transaction.amount?.let { "Bs. ${formatAmount(it)}" } ?: "-",
                    fontWeight = FontWeight.Bold,
                    color = color
                )
            }
            Text(
                "$label · ${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(transaction.date))}",
                color = Slate500,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                transaction.body,
                color = Slate800,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

private fun formatAmount(amount: Double) = String.format(Locale("es", "BO"), "%,.2f", amount)
