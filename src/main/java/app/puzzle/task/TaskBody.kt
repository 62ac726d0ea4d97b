/*
 * Loads the board string for the given size, builds the four per-cell arrays from it, then has
 * findWords pick out the words.
 */
package app.puzzle.task

/**
 * タスク本体：指定サイズの盤面を読み、配列に詰めて単語を抽出する
 */
class TaskBody(task: PuzzleTask, puzzleSize: Int) {

    init {
        // 盤面は1マス1文字、黒マスは■
        val board = task.database!!.rawQuery("SELECT board FROM puzzle WHERE size = ?", arrayOf(puzzleSize.toString())).use {
            it.moveToFirst()
            it.getString(0)
        }
        val cells = puzzleSize * puzzleSize
        // Code 2 marks a black cell, which CleanupBody draws as ■; every other cell gets code 1.
        task.arrayMasume = IntArray(cells) { if (board[it] == '■') 2 else 1 }
        task.arrayMoji = Array(cells) { if (board[it] == '■') null else board[it].toString() }
        task.arrayKuuhaku = IntArray(cells)
        task.arrayMojiFront = arrayOfNulls(cells)
        task.findWords(puzzleSize)
    }

}
