/*
 * Scopes a Wi-Fi lock to the composition with Compose's DisposableEffect, keyed on the current
 * context.
 */
package io.github.selsatec.minigolf.android.net

import android.content.Context
import android.net.wifi.WifiManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/**
 * Holds a low-latency Wi-Fi lock while this composable is in the composition,
 * and releases it when it leaves. `setReferenceCounted(false)` keeps release
 * idempotent across repeated acquires.
 */
@Composable
fun KeepWifiLowLatency() {
    val context = LocalContext.current
    // A new context disposes the old effect, which releases its lock before a fresh one is
    // acquired.
    DisposableEffect(context) {
        // If the service is not a WifiManager, lock stays null and every later step is skipped.
        @Suppress("DEPRECATION")
        val lock = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
            ?.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "minigolf:multiplayer")
        lock?.setReferenceCounted(false)
        lock?.acquire()
        onDispose { lock?.release() }
    }
}
