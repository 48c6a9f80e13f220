package com.drabevel.collector.ui.screens.scoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drabevel.collector.data.collectors.InstalledAppsCollector
import com.drabevel.collector.domain.extractos.ExtractosValidation
import com.drabevel.collector.domain.scoring.ScoringResult

private val PrimaryGreen = Color(0xFF2E7D32)
private val WarningOrange = Color(0xFFF57C00)

/**
 * Calcula el score de los extractos validados y lo muestra. Sin extractos validados no hay nada
 * que calcular.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScoringResultScreen(
    validation: ExtractosValidation?,
    onNavigateBack: () -> Unit,
    onFinish: () -> Unit,
    viewModel: ScoringViewModel = viewModel(),
) {
    val context = LocalContext.current
    val scoringResult = viewModel.scoringResult.collectAsState()
    val isCalculating by viewModel.isCalculating.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    LaunchedEffect(validation) {
        // Nothing is declared yet at this step, so the engine works from the observed inflow.
        if (validation != null && viewModel.scoringResult.value == null) {
            viewModel.calculateScore(
                validation = validation,
                declaredIncome = 0.0,
                applicantName = validation.bankGroups.firstOrNull()?.ownerName ?: "",
                deviceApps = InstalledAppsCollector(context).getOnlyInstalled().map { it.packageName },
            )
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Resultado del Score", fontWeight = FontWeight.Bold) },
                navigationIcon = { ScoringResultBackButton(onNavigateBack).Content() }
            )
        }
    ) { paddingValues ->
        val message = when {
            validation == null -> "No hay extractos validados. Cargue sus extractos bancarios para calcular el score."
            errorMessage != null -> errorMessage
            else -> null
        }
        if (message != null || isCalculating || scoringResult.value == null) {
            Box(Modifier.fillMaxSize().padding(paddingValues).padding(24.dp), contentAlignment = Alignment.Center) {
                if (message != null) {
                    Text(message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = PrimaryGreen)
                        Spacer(Modifier.height(12.dp))
                        Text("Calculando score crediticio...")
                    }
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = ScoringResultLazyContent(validation, PrimaryGreen, scoringResult, WarningOrange, onFinish)
            )
        }
    }
}

@Composable
internal fun LazyItemScope.scoreCard(
    validation: ExtractosValidation?,
    primaryGreen: Color,
    scoringResult: State<ScoringResult?>,
) = with(ScoreCardItem(validation!!, primaryGreen, scoringResult)) { Content() }

@Composable
internal fun LazyItemScope.amountCard(primaryGreen: Color, scoringResult: State<ScoringResult?>) =
    with(AmountCardItem(primaryGreen, scoringResult)) { Content() }

@Composable
internal fun LazyItemScope.scoringDetails(scoringResult: State<ScoringResult?>) =
    with(ScoreBreakdownCardItem(scoringResult)) { Content() }

@Composable
internal fun LazyItemScope.economicProfile(primaryGreen: Color, scoringResult: State<ScoringResult?>) =
    with(EconomicProfileCardItem(primaryGreen, scoringResult)) { Content() }

@Composable
internal fun LazyItemScope.positiveFactors(primaryGreen: Color, scoringResult: State<ScoringResult?>) =
    with(PositiveFactorsItem(primaryGreen, scoringResult)) { Content() }

@Composable
internal fun LazyItemScope.riskFactors(warningOrange: Color, scoringResult: State<ScoringResult?>) =
    with(RisksFoundItem(warningOrange, scoringResult)) { Content() }

@Composable
internal fun LazyItemScope.verificationCard(scoringResult: State<ScoringResult?>) =
    with(VerificationCardItem(scoringResult)) { Content() }
