package com.drabevel.collector.util

import android.app.ActivityManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PerformanceConfigTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun tierAndLimitsFollowTotalRam() {
        val expected = mapOf(
            3071L to listOf(DeviceTier.LOW, true, 2, 500, false, 1024, true, 10),
            3072L to listOf(DeviceTier.MEDIUM, false, 4, 1000, true, 2048, false, 25),
            4096L to listOf(DeviceTier.HIGH, false, 6, 2000, true, 4096, false, 50)
        )
        val activityManager = context.getSystemService(ActivityManager::class.java)
        expected.forEach { (ramMb, limits) ->
            shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = ramMb * 1024 * 1024 })
            with(PerformanceConfig) {
                assertEquals(
                    limits,
                    listOf(
                        getDeviceTier(context), isLowEndDevice(context), getThreadPoolSize(context), getMaxListSize(context),
                        shouldUseHeavyAnimations(context), getMaxBitmapSize(context), shouldUseAggressiveCaching(context),
                        getCacheSizeMB(context)
                    )
                )
            }
        }
    }
}
