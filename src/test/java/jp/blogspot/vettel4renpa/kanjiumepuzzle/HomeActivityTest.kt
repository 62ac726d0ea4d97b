/*
 * Robolectric UI test that taps size buttons on HomeActivity and checks that the drawn board is
 * square and holds black, blank and Han cells.
 */
package jp.blogspot.vettel4renpa.kanjiumepuzzle

import android.os.Looper
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    // -Dpuzzle.size=N を付けると、4 の次にそのサイズを押す
    @Test
    fun tappingASizeShowsItsBoard() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val layout = activity.boardView.parent as ViewGroup

        for (size in listOf(4, Integer.getInteger("puzzle.size", 8))) {
            // Cleared first so the wait below does not stop on the previous board.
            activity.boardView.text = ""
            // The buttons are children 0 to 4 for sizes 4 to 8, so size minus 4 picks the right
            // one.
            layout.getChildAt(size - 4).performClick()
            // Runs queued main-thread work, then waits 10 ms, up to 500 times, which is about five
            // seconds in all.
            for (i in 0 until 500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (activity.boardView.text.isNotEmpty()) break
                Thread.sleep(10)
            }
            val board = activity.boardView.text.toString()
            println(board)

            val rows = board.split("\n")
            assertEquals(size, rows.size)
            rows.forEach { assertEquals(size, it.length) }
            assertTrue(board.contains('■') && board.contains('□'))
            assertTrue(board.any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN })
        }
    }

}
