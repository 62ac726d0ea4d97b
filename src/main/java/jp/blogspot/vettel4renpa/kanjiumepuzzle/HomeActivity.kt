/*
 * Builds the home screen in code: a vertical column of buttons for sizes 4 to 8, then the board's
 * text view. Each tap starts a fresh PuzzleTask for that size, passing the activity in twice.
 */
package jp.blogspot.vettel4renpa.kanjiumepuzzle

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.puzzle.task.PuzzleTask

class HomeActivity : Activity() {

    lateinit var boardView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL

        // 盤面サイズ 4〜8 のボタン。押すとパズルを作って表示する
        for (size in 4..8) {
            val button = Button(this)
            button.text = "${size}×${size}"
            button.setOnClickListener {
                PuzzleTask().launchPreTask(this, this, size)
            }
            layout.addView(button)
        }

        // Added after the five buttons, so the buttons keep child indexes 0 to 4; HomeActivityTest
        // relies on that order.
        boardView = TextView(this)
        layout.addView(boardView)
        setContentView(layout)
    }
}
