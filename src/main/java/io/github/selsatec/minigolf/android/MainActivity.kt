/*
 * The app's single activity: draws edge to edge and hosts the Compose navigation. A join link in
 * the launching intent, or in one that arrives later, becomes the pending room code that
 * MinigolfApp opens in the multiplayer screen; once handled it is cleared.
 */
package io.github.selsatec.minigolf.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.selsatec.minigolf.android.ui.MinigolfApp
import io.github.selsatec.minigolf.android.ui.theme.MinigolfTheme
import io.github.selsatec.minigolf.protocol.JoinLinks

class MainActivity : ComponentActivity() {
    private var joinCode by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // A recreated activity has already handled the link that launched it.
        if (savedInstanceState == null) joinCode = JoinLinks.parseCode(intent?.dataString)
        setContent {
            MinigolfTheme {
                MinigolfApp(pendingJoinCode = joinCode, onJoinHandled = { joinCode = null })
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        joinCode = JoinLinks.parseCode(intent.dataString)
    }
}
