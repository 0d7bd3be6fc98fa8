package io.github.selsatec.minigolf.android.game.input

import io.github.selsatec.minigolf.core.math.Vec2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SlingshotAimTest {
    private val aim = SlingshotAim(maxPullPx = 200.0) // cancel radius 50
    private val ball = Vec2(300.0, 300.0)

    /** Releasing after pulling the finger by [pull] away from the ball gives this shot. */
    private fun assertShot(power: Double, direction: Vec2, pull: Vec2) {
        val shot = aim.shotFor(ball, ball + pull)!!
        assertEquals("power", power, shot.power, 1e-6)
        assertEquals(direction.x, shot.direction.x, 1e-9)
        assertEquals(direction.y, shot.direction.y, 1e-9)
    }

    @Test
    fun `releases inside the cancel zone aim nothing`() {
        assertNull(aim.shotFor(ball, ball))
        assertNull(aim.shotFor(ball, ball + Vec2(30.0, -40.0))) // exactly on the radius
    }

    @Test
    fun `the ball goes opposite the pull with power rising on a square curve, capped at full pull`() {
        assertShot(0.03, Vec2(1.0, 0.0), Vec2(-50.000001, 0.0)) // just past the cancel radius: minimum power
        assertShot(0.03 + 0.97 * 0.25, Vec2(-0.6, -0.8), Vec2(75.0, 100.0)) // half way: a quarter of the range
        assertShot(1.0, Vec2(0.0, 1.0), Vec2(0.0, -200.0))
        assertShot(1.0, Vec2(0.0, 1.0), Vec2(0.0, -500.0))
    }
}
