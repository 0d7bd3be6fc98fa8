/*
 * Builds and parses room share links. `build` appends the join path and code to a base URL.
 * `parseCode` accepts http(s) or app-scheme join links and returns the normalized code.
 */
package io.github.selsatec.minigolf.protocol

import kotlin.text.Regex
import kotlin.text.RegexOption

/** Share links for a room: `{baseUrl}/join/{CODE}`. */
object JoinLinks {

    /** URL scheme for app links. */
    const val APP_SCHEME = "minigolf"

    /** The path segment that precedes the room code. */
    const val PATH_PREFIX = "/join/"

    /**
     * Trailing slashes on the base are trimmed so the prefix's own slash is never doubled; the
     * code is appended as given, not normalized.
     */
    fun build(baseUrl: String, code: String): String =
        "${baseUrl.trimEnd('/')}${PATH_PREFIX}$code"

    /**
     * The room code in a join link over http(s) or an app link
     * `minigolf://join/{CODE}`, normalized via [RoomCodes.normalize];
     * null when the URL is null or isn't a join link.
     */
    fun parseCode(url: String?): String? {
        if (url == null) return null
        val match = LINK.matchEntire(url.trim()) ?: return null
        return RoomCodes.normalize(match.groupValues[1])
    }

    /**
     * Must match the whole trimmed string, ignoring case: the host ends at the first slash, query
     * or fragment, and only a `?` or `#` part may follow the code.
     */
    private val LINK = Regex(
        """(?:https?://[^/?#]+|$APP_SCHEME://)/?join/([A-Za-z0-9]+)/?(?:[?#].*)?""",
        RegexOption.IGNORE_CASE,
    )
}
