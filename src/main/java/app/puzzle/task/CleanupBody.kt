/*
 * Closes the task's database, then draws the board into the activity's text view, with one line
 * per row and one character per cell.
 */
package app.puzzle.task

import kotlin.math.sqrt

/**
 * 後処理：データベースを閉じ、盤面を画面に表示する
 */
class CleanupBody(task: PuzzleTask) {

    init {
        task.database?.close()

        // 漢字を見せるマスはその字、空白マスは□、黒マスは■
        val size = sqrt(task.arrayMasume.size.toDouble()).toInt()
        task.activity.boardView.text = (0 until size).joinToString("\n") { row ->
            (0 until size).joinToString("") { column ->
                val i = row * size + column
                when {
                    task.arrayMasume[i] == 2 -> "■"
                    task.arrayMojiFront[i].isNullOrEmpty() -> "□"
                    else -> task.arrayMojiFront[i]!!
                }
            }
        }
    }

}
