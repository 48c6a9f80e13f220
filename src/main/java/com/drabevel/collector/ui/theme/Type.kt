package com.drabevel.collector.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
