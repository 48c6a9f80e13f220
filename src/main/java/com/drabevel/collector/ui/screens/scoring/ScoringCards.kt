package com.drabevel.collector.ui.screens.scoring

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabevel.collector.domain.profiling.EconomicProfile
import com.drabevel.collector.domain.scoring.ScoringResult
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate900
import java.util.Locale

private fun bs(amount: Double) = "Bs ${String.format(Locale("es", "BO"), "%,.2f", amount)}"

private fun pct(rate: Double) = String.format(Locale("es", "BO"), "%.1f%%", rate * 100)

@Composable
private fun ResultCard(title: String, color: Color, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun LabeledValue(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = Slate500, style = MaterialTheme.typography.bodySmall)
        Text(value, color = Slate900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
    }
}

/** Score sobre el máximo que permite el nivel de los extractos, con su estado. */
@Composable
fun ScoreCard(result: ScoringResult, maxScore: Int, primaryGreen: Color) {
    val statusColor = Color(result.status.colorHex)
    ResultCard("Score Crediticio", primaryGreen) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text("${result.score}", color = statusColor, fontSize = 48.sp, fontWeight = FontWeight.Bold)
            Text(" / $maxScore", color = Slate500, fontSize = 18.sp, modifier = Modifier.padding(bottom = 8.dp))
        }
        LinearProgressIndicator(
            progress = { if (maxScore > 0) result.score.toFloat() / maxScore else 0f },
            modifier = Modifier.fillMaxWidth().height(8.dp),
            color = statusColor
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.background(statusColor.copy(alpha = 0.1f), RoundedCornerShape(8.dp))) {
                ScoreStatusText(result, statusColor).Content()
            }
            Text("  ${result.status.label}", color = statusColor, style = MaterialTheme.typography.bodySmall)
        }
        Text(result.message, color = Slate900, style = MaterialTheme.typography.bodyMedium)
        if (result.scoreWasCapped) {
            Text("El score fue limitado por las reglas de riesgo.", color = Slate500, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Monto recomendado, sus condiciones y las opciones de plazo. */
@Composable
fun AmountCard(result: ScoringResult, primaryGreen: Color) {
    ResultCard("Monto Recomendado", primaryGreen) {
        Text(bs(result.maxAmount), color = primaryGreen, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        LabeledValue("Plazo recomendado", "${result.creditTermMonths} meses")
        LabeledValue("Cuota mensual", bs(result.monthlyPayment))
        LabeledValue("Interés total", bs(result.totalInterest))
        LabeledValue("Costo total", bs(result.totalCreditCost))
        LabeledValue("Tasa anual", pct(result.annualRate))
        LabeledValue("TEA referencial ASFI", pct(result.teaASFI))
        if (result.rateLabel.isNotBlank()) Text(result.rateLabel, color = Slate900, style = MaterialTheme.typography.labelMedium)
        if (result.rateReference.isNotBlank()) Text(result.rateReference, color = Slate500, style = MaterialTheme.typography.labelSmall)
        if (result.creditOptions.isNotEmpty()) {
            Text("Opciones de crédito", color = Slate900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
            result.creditOptions.forEach { option ->
                LabeledValue("${option.termMonths} meses", "${bs(option.monthlyPayment)}/mes · total ${bs(option.totalCost)}")
            }
        }
    }
}

/** Puntos de cada una de las seis categorías del score. */
@Composable
fun ScoreBreakdownCard(result: ScoringResult) {
    ResultCard("Detalle del Score", Slate900) {
        LabeledValue("Dispositivo", "${result.deviceScore} pts")
        LabeledValue("Bancarización", "${result.bankerizationScore} pts")
        LabeledValue("Comportamiento", "${result.behaviorScore} pts")
        LabeledValue("Estabilidad", "${result.stabilityScore} pts")
        LabeledValue("Social", "${result.socialScore} pts")
        LabeledValue("Ingresos", "${result.incomeScore} pts")
        LabeledValue("Ingreso mensual observado", bs(result.ingresoMensualBruto))
        LabeledValue("Días cubiertos", "${result.diasCubiertos}")
        if (result.capacidadPagoDetail.isNotBlank()) {
            Text(result.capacidadPagoDetail, color = Slate500, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Perfil económico detectado, con su confianza e indicadores. */
@Composable
fun EconomicProfileCard(result: ScoringResult, primaryGreen: Color) {
    val profile = EconomicProfile.entries.firstOrNull { it.name == result.economicProfile }
    ResultCard("Perfil Económico", primaryGreen) {
        Text(profile?.displayName ?: result.economicProfile.orEmpty(), color = Slate900, fontWeight = FontWeight.SemiBold)
        result.profileConfidence?.let { confidence ->
            Column(Modifier.background(primaryGreen.copy(alpha = 0.1f), RoundedCornerShape(8.dp))) {
                EconomicProfileConfidenceText(confidence, primaryGreen).Content()
            }
        }
        result.profileDescription?.let { Text(it, color = Slate500, style = MaterialTheme.typography.bodySmall) }
        result.profileIndicators.forEach { Text("• $it", color = Slate900, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
fun FactorsCard(title: String, factors: List<String>, color: Color) {
    ResultCard(title, color) {
        factors.forEach { Text("• $it", color = Slate900, style = MaterialTheme.typography.bodySmall) }
    }
}

/** Verificación de identidad y ubicación, y los consejos para mejorar el score. */
@Composable
fun VerificationCard(result: ScoringResult) {
    ResultCard("Verificación", Slate900) {
        Text(result.identityVerification, color = Slate900, style = MaterialTheme.typography.bodySmall)
        Text(result.locationStatus, color = Slate900, style = MaterialTheme.typography.bodySmall)
        if (result.financialAdvice.isNotEmpty()) {
            Text("Consejos", color = Slate900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
            result.financialAdvice.forEach { Text("• $it", color = Slate500, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
