/*
 * Checks the protocol's input normalizers. PlayerNames and RoomCodes give the normalized string or
 * null, and JoinLinks builds join URLs and parses codes out of them. ShotData.toShot gives a Shot
 * or null. In every check shown, null marks a refused input; none of them throws.
 */
package io.github.selsatec.minigolf.protocol

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Names, room codes, join links and shots arrive as untrusted text or numbers. */
class InputValidationTest {
    @Test
    fun `player names are trimmed and collapsed, empty, long or control-character names refused`() {
        assertEquals("Ann Lee", PlayerNames.normalize("  Ann \t\n  Lee "))
        assertEquals("a".repeat(20), PlayerNames.normalize("a".repeat(20)))
        // Thirty spaces in a row collapse to one, so a raw name longer than 20 characters can
        // still pass.
        assertEquals("a b", PlayerNames.normalize("a" + " ".repeat(30) + "b"))
        // Each bad input is the assertion message, so a failure names it.
        for (bad in listOf("", " \t ", "a".repeat(21), "Ann\u0007", "A\u0000B")) assertNull(bad, PlayerNames.normalize(bad))
    }

    @Test
    fun `room codes are uppercased without whitespace and need four letters of the alphabet`() {
        assertEquals("AB2Z", RoomCodes.normalize(" ab 2 z "))
        // "ABC" and "ABCDE" fail on length; each other case has four characters, at least one of
        // them outside the alphabet.
        for (bad in listOf("", "ABC", "ABCDE", "ABC1", "ABCO", "abci", "ABL9", "AB-C")) assertNull(bad, RoomCodes.normalize(bad))
    }

    @Test
    fun `join links carry the room code over http(s) and the app scheme`() {
        // The base's trailing slash is not doubled in the built link.
        val link = JoinLinks.build("https://golf.example/", "WXYZ")
        assertEquals("https://golf.example/join/WXYZ", link)
        assertEquals("WXYZ", JoinLinks.parseCode(link))
        // Scheme case, a port, a trailing slash and a query are all accepted, and the code comes
        // back uppercased.
        assertEquals("ABCD", JoinLinks.parseCode(" HTTP://golf.example:8080/join/abcd/?from=share "))
        assertEquals("ABCD", JoinLinks.parseCode("minigolf://join/abcd#x"))
        // A link is refused when it is null or empty, or when the join segment is missing or not
        // first in the path. It is also refused for a scheme other than http(s) or the app's, an
        // invalid code, or anything after the code.
        for (bad in listOf(null, "", "https://golf.example/rooms/ABCD", "https://golf.example/x/join/ABCD",
            "ftp://golf.example/join/ABCD", "https://golf.example/join/ABC1", "https://golf.example/join/ABCD/more")) {
            assertNull(bad, JoinLinks.parseCode(bad))
        }
    }

    @Test
    fun `shot data becomes a shot only with a direction, power in 0 to 1 and english in the unit circle`() {
        val shot = Shot(Vec2(3.0, -4.0), 1.0, Vec2(0.6, 0.8))
        // The english (0.6, 0.8) has length exactly 1 and is accepted, and the round trip keeps
        // the shot equal.
        assertEquals(shot, ShotData.of(shot).toShot())
        // Zero power is accepted.
        assertEquals(Shot(Vec2(0.0, 1.0), 0.0), ShotData(0.0, 1.0, 0.0).toShot())
        // Refused cases: a zero direction, power -0.1 or 1.01, english (0.8, 0.8) of length about
        // 1.13, and NaN or infinite values in any field.
        val bad = listOf(
            ShotData(0.0, 0.0, 0.5), ShotData(1.0, 0.0, -0.1), ShotData(1.0, 0.0, 1.01),
            ShotData(1.0, 0.0, 0.5, ex = 0.8, ey = 0.8), ShotData(Double.NaN, 0.0, 0.5),
            ShotData(1.0, Double.POSITIVE_INFINITY, 0.5), ShotData(1.0, 0.0, Double.NaN), ShotData(1.0, 0.0, 0.5, ey = Double.NaN),
        )
        for (data in bad) assertNull(data.toString(), data.toShot())
    }
}
