/*
 * Checks ServerCatalog with fixed URLs and with the build's own values. When selectable, both
 * choices are offered and each keeps its own URL. When not, only OFFICIAL is offered, and LOCAL
 * falls back to OFFICIAL in both resolve and urlOf.
 */
package io.github.selsatec.minigolf.android.settings

import io.github.selsatec.minigolf.android.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Test

class ServerCatalogTest {
    @Test
    fun `the local server is offered, resolved and used only when selectable`() {
        val selectable = ServerCatalog(OFFICIAL, LOCAL, selectable = true)
        assertEquals(listOf(ServerChoice.OFFICIAL, ServerChoice.LOCAL), selectable.options)
        // A null choice resolves to OFFICIAL; the two real choices resolve to themselves.
        assertEquals(listOf(ServerChoice.OFFICIAL, ServerChoice.LOCAL, ServerChoice.OFFICIAL), listOf(ServerChoice.OFFICIAL, ServerChoice.LOCAL, null).map(selectable::resolve))
        assertEquals(listOf(OFFICIAL, LOCAL), ServerChoice.entries.map(selectable::urlOf))

        val fixed = ServerCatalog(OFFICIAL, LOCAL, selectable = false)
        assertEquals(listOf(ServerChoice.OFFICIAL), fixed.options)
        // Without selection, a stored LOCAL is turned back into OFFICIAL.
        assertEquals(ServerChoice.OFFICIAL, fixed.resolve(ServerChoice.LOCAL))
        assertEquals(listOf(OFFICIAL, OFFICIAL), ServerChoice.entries.map(fixed::urlOf))
    }

    @Test
    fun `the build's catalog follows BuildConfig`() {
        val catalog = ServerCatalog.fromBuildConfig()
        assertEquals(BuildConfig.SERVER_SELECTION, catalog.selectable)
        assertEquals(BuildConfig.OFFICIAL_SERVER_URL, catalog.urlOf(ServerChoice.OFFICIAL))
        // A build without server selection uses the official URL for LOCAL too, so the expected
        // value follows the same flag.
        val local = if (BuildConfig.SERVER_SELECTION) BuildConfig.LOCAL_SERVER_URL else BuildConfig.OFFICIAL_SERVER_URL
        assertEquals(local, catalog.urlOf(ServerChoice.LOCAL))
    }

    private companion object {
        const val OFFICIAL = "wss://official/ws"
        const val LOCAL = "ws://local/ws"
    }
}
