/*
 * Works out which text cells of a square board to blank and collects every horizontal and vertical
 * run of text as a word, using flat row-major arrays stored in the class's fields. launchPreTask
 * stores the activity and context, then starts a coroutine on a Dispatchers.Default scope. In that
 * coroutine, runTask calls PreTaskBody, TaskBody and CleanupBody one after another on the main
 * thread. findWords reads arrayMasume, where cells marked 1 carry text and cells marked 2 end a
 * run, together with arrayMoji. It writes a per-cell state into arrayKuuhaku and the text to show
 * into arrayMojiFront, and it appends each run of two or more cells to the parallel lists
 * positions, lengths, directions and words. The board arrays must be assigned before findWords
 * runs, and its lookup tables are filled only for sizes 4 through 8.
 */
package app.puzzle.task

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import jp.blogspot.vettel4renpa.kanjiumepuzzle.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PuzzleTask {

    /**
     * Work launched by launchPreTask starts on this scope, but runTask moves each of its steps to
     * Dispatchers.Main, so Default only hosts the coroutine between those switches.
     */
    val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Assigned by launchPreTask before the coroutine starts; reading either lateinit field before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var activity: HomeActivity
    lateinit var context: Context

    /**
     * Parallel lists filled by findWords: entry i of positions, lengths, directions and words
     * describes the same run. findWords appends and never clears them, so calling it twice on one
     * instance repeats every entry.
     */
    val positions = ArrayList<Int>()
    val lengths = ArrayList<Int>()
    /**
     * Holds the index step between a run's cells: 1 for a row run and puzzleSize for a column run.
     * Cell k of word i is therefore positions[i] + k * directions[i].
     */
    val directions = ArrayList<Int>()
    val words = ArrayList<String>()

    val results = ArrayList<Any>()

    /**
     * Board layout with one entry per cell in row-major order (index = row * puzzleSize + column).
     * findWords treats 1 as a cell with text and 2 as a separator that ends a run, and it reads
     * puzzleSize * puzzleSize entries.
     */
    lateinit var arrayMasume: IntArray
    /**
     * Text per cell; findWords applies !! to every cell marked 1 in arrayMasume, so those entries
     * must be non-null.
     */
    lateinit var arrayMoji: Array<String?>
    /**
     * Per-cell state written by findWords: 0 means still shown, 2 means the cell's text also
     * appears in another cell, and 1 means a neighbour rule blanked it. Only cells marked 1 in
     * arrayMasume are ever changed.
     */
    lateinit var arrayKuuhaku: IntArray
    /**
     * Text to show per cell: findWords copies arrayMoji into it for text cells still at state 0
     * and writes "" for every cell it gives state 1 or 2.
     */
    lateinit var arrayMojiFront: Array<String?>

    var database: SQLiteDatabase? = null

    /**
     * 準備処理、タスク実行、後処理の3部構成をメインスレッドで順に実行する
     */
    private suspend fun runTask(task: PuzzleTask, puzzleSize: Int){
        // Each withContext suspends until its block returns, so the three steps run strictly in
        // order on the main thread even though the coroutine began on Dispatchers.Default.
        try {

            withContext(Dispatchers.Main){
                PreTaskBody(task)
            }

            withContext(Dispatchers.Main){
                TaskBody(task, puzzleSize)
            }

            withContext(Dispatchers.Main) {
                // Reached only if both earlier steps returned normally; a throw in PreTaskBody or
                // TaskBody jumps straight to the catch and skips every later step.
                CleanupBody(task)
            }

        } catch (e : Exception){
            // Any Exception from the three steps ends here and is only logged, including the
            // CancellationException raised when the scope is cancelled, so the launched coroutine
            // finishes without rethrowing.
            Log.e("myTask()", "ここにキャンセル時の処理を記述", e)
        }

    }


    /**
     * スコープ上でタスクを起動する
     */
    fun launchPreTask(activity: HomeActivity, context: Context, puzzleSize: Int){

        // Assigned before launch so the coroutine, which may start on another thread, already sees
        // both values.
        this.activity = activity
        this.context = context

        // launch returns at once and the Job is not kept; every call starts another independent
        // run that shares this instance's fields and lists.
        scope.launch {
            runTask(this@PuzzleTask, puzzleSize)
        }

    }


    /**
     * 盤面の空白マスを決め、横(方向1)・縦(方向puzzleSize)の単語を抽出する
     */
    fun findWords(puzzleSize: Int): IntArray{

        // Border-cell lookup filled per size below: entries 0-7 are the left column, 8-15 the
        // right column, 16-23 the top row and 24-31 the bottom row. On boards smaller than 8, each
        // group repeats its last cell, so comparing against all eight entries still matches only
        // real border cells; for size 4, entries 0-7 are 0, 4, 8, 12, 12, 12, 12, 12.
        val edgeCells = IntArray(32)
        // leftColumn, topRow, rightColumn and bottomRow hold the same cells as the matching
        // edgeCells groups, with the same padding, and only their first eight entries are read.
        val leftColumn = IntArray(32)
        val topRow = IntArray(32)
        val rightColumn = IntArray(32)
        val bottomRow = IntArray(8)

        // 同じ文字が他のマスにもある場合は状態2にする
        for (cell in 0 until puzzleSize * puzzleSize) {
            // Each text cell is compared with every cell, separators included, and the index check
            // skips the cell itself. Both cells of a matching pair get state 2 because each is
            // visited as cell in turn; on a 4 board, if cells 3 and 9 hold the same text, both end
            // at state 2 with "" shown.
            if (arrayMasume[cell] == 1) {
                val str1 = arrayMoji[cell]!!
                for (other in 0 until puzzleSize * puzzleSize) {
                    val str2 = arrayMoji[other]
                    if (str1 == str2) {
                        if (cell != other) {
                            arrayKuuhaku[cell] = 2
                            arrayMojiFront[cell] = ""
                            break
                        }
                    }
                }
            }
        }

        // Only sizes 4 through 8 fill the table; for any other size every entry stays 0, so the
        // border tests below treat only cell 0 as a border.
        when (puzzleSize) {
            4 -> {
                edgeCells[0] = 0
                edgeCells[1] = 4
                edgeCells[2] = 8
                edgeCells[3] = 12
                edgeCells[4] = 12
                edgeCells[5] = 12
                edgeCells[6] = 12
                edgeCells[7] = 12
                edgeCells[8] = 3
                edgeCells[9] = 7
                edgeCells[10] = 11
                edgeCells[11] = 15
                edgeCells[12] = 15
                edgeCells[13] = 15
                edgeCells[14] = 15
                edgeCells[15] = 15
                edgeCells[16] = 0
                edgeCells[17] = 1
                edgeCells[18] = 2
                edgeCells[19] = 3
                edgeCells[20] = 3
                edgeCells[21] = 3
                edgeCells[22] = 3
                edgeCells[23] = 3
                edgeCells[24] = 12
                edgeCells[25] = 13
                edgeCells[26] = 14
                edgeCells[27] = 15
                edgeCells[28] = 15
                edgeCells[29] = 15
                edgeCells[30] = 15
                edgeCells[31] = 15
            }
            5 -> {
                edgeCells[0] = 0
                edgeCells[1] = 5
                edgeCells[2] = 10
                edgeCells[3] = 15
                edgeCells[4] = 20
                edgeCells[5] = 20
                edgeCells[6] = 20
                edgeCells[7] = 20
                edgeCells[8] = 4
                edgeCells[9] = 9
                edgeCells[10] = 14
                edgeCells[11] = 19
                edgeCells[12] = 24
                edgeCells[13] = 24
                edgeCells[14] = 24
                edgeCells[15] = 24
                edgeCells[16] = 0
                edgeCells[17] = 1
                edgeCells[18] = 2
                edgeCells[19] = 3
                edgeCells[20] = 4
                edgeCells[21] = 4
                edgeCells[22] = 4
                edgeCells[23] = 4
                edgeCells[24] = 20
                edgeCells[25] = 21
                edgeCells[26] = 22
                edgeCells[27] = 23
                edgeCells[28] = 24
                edgeCells[29] = 24
                edgeCells[30] = 24
                edgeCells[31] = 24
            }
            6 -> {
                edgeCells[0] = 0
                edgeCells[1] = 6
                edgeCells[2] = 12
                edgeCells[3] = 18
                edgeCells[4] = 24
                edgeCells[5] = 30
                edgeCells[6] = 30
                edgeCells[7] = 30
                edgeCells[8] = 5
                edgeCells[9] = 11
                edgeCells[10] = 17
                edgeCells[11] = 23
                edgeCells[12] = 29
                edgeCells[13] = 35
                edgeCells[14] = 35
                edgeCells[15] = 35
                edgeCells[16] = 0
                edgeCells[17] = 1
                edgeCells[18] = 2
                edgeCells[19] = 3
                edgeCells[20] = 4
                edgeCells[21] = 5
                edgeCells[22] = 5
                edgeCells[23] = 5
                edgeCells[24] = 30
                edgeCells[25] = 31
                edgeCells[26] = 32
                edgeCells[27] = 33
                edgeCells[28] = 34
                edgeCells[29] = 35
                edgeCells[30] = 35
                edgeCells[31] = 35
            }
            7 -> {
                edgeCells[0] = 0
                edgeCells[1] = 7
                edgeCells[2] = 14
                edgeCells[3] = 21
                edgeCells[4] = 28
                edgeCells[5] = 35
                edgeCells[6] = 42
                edgeCells[7] = 42
                edgeCells[8] = 6
                edgeCells[9] = 13
                edgeCells[10] = 20
                edgeCells[11] = 27
                edgeCells[12] = 34
                edgeCells[13] = 41
                edgeCells[14] = 48
                edgeCells[15] = 48
                edgeCells[16] = 0
                edgeCells[17] = 1
                edgeCells[18] = 2
                edgeCells[19] = 3
                edgeCells[20] = 4
                edgeCells[21] = 5
                edgeCells[22] = 6
                edgeCells[23] = 6
                edgeCells[24] = 42
                edgeCells[25] = 43
                edgeCells[26] = 44
                edgeCells[27] = 45
                edgeCells[28] = 46
                edgeCells[29] = 47
                edgeCells[30] = 48
                edgeCells[31] = 48
            }
            8 -> {
                edgeCells[0] = 0
                edgeCells[1] = 8
                edgeCells[2] = 16
                edgeCells[3] = 24
                edgeCells[4] = 32
                edgeCells[5] = 40
                edgeCells[6] = 48
                edgeCells[7] = 56
                edgeCells[8] = 7
                edgeCells[9] = 15
                edgeCells[10] = 23
                edgeCells[11] = 31
                edgeCells[12] = 39
                edgeCells[13] = 47
                edgeCells[14] = 55
                edgeCells[15] = 63
                edgeCells[16] = 0
                edgeCells[17] = 1
                edgeCells[18] = 2
                edgeCells[19] = 3
                edgeCells[20] = 4
                edgeCells[21] = 5
                edgeCells[22] = 6
                edgeCells[23] = 7
                edgeCells[24] = 56
                edgeCells[25] = 57
                edgeCells[26] = 58
                edgeCells[27] = 59
                edgeCells[28] = 60
                edgeCells[29] = 61
                edgeCells[30] = 62
                edgeCells[31] = 63
            }
        }

        // Second pass: a text cell still at state 0 is blanked when at least two existing
        // neighbours are not separators. Cells are visited in row-major order and a cell is
        // skipped once any existing neighbour has a non-zero state, so a cell blanked here stops
        // its right and lower neighbours from being blanked later in this pass.
        for (cell in 0 until puzzleSize * puzzleSize) {
            var x = 0
            if (arrayMasume[cell] == 1 && arrayKuuhaku[cell] == 0) {
                // Set before the neighbour checks, so a cell skipped by a continue still shows its
                // text.
                arrayMojiFront[cell] = arrayMoji[cell]
                // 隣接マスの状態が0以外なら、このマスは判定しない
                if (cell != edgeCells[0] && cell != edgeCells[1] && cell != edgeCells[2] && cell != edgeCells[3] && cell != edgeCells[4] && cell != edgeCells[5] && cell != edgeCells[6] && cell != edgeCells[7]) {
                    if (arrayKuuhaku[cell - 1] != 0) continue
                    // x counts existing neighbours whose arrayMasume value is anything other than
                    // 2.
                    if (arrayMasume[cell - 1] != 2) x++
                }
                if (cell != edgeCells[8] && cell != edgeCells[9] && cell != edgeCells[10] && cell != edgeCells[11] && cell != edgeCells[12] && cell != edgeCells[13] && cell != edgeCells[14] && cell != edgeCells[15]) {
                    if (arrayKuuhaku[cell + 1] != 0) continue
                    if (arrayMasume[cell + 1] != 2) x++
                }
                if (cell != edgeCells[16] && cell != edgeCells[17] && cell != edgeCells[18] && cell != edgeCells[19] && cell != edgeCells[20] && cell != edgeCells[21] && cell != edgeCells[22] && cell != edgeCells[23]) {
                    if (arrayKuuhaku[cell - puzzleSize] != 0) continue
                    if (arrayMasume[cell - puzzleSize] != 2) x++
                }
                if (cell != edgeCells[24] && cell != edgeCells[25] && cell != edgeCells[26] && cell != edgeCells[27] && cell != edgeCells[28] && cell != edgeCells[29] && cell != edgeCells[30] && cell != edgeCells[31]) {
                    if (arrayKuuhaku[cell + puzzleSize] != 0) continue
                    if (arrayMasume[cell + puzzleSize] != 2) x++
                }
                // Example on a 4 board: cell 5 has neighbours 4, 6, 1 and 9. If all four are text
                // cells at state 0, x reaches 4 and cell 5 is blanked. Cell 6 then sees state 1 on
                // its left and is skipped.
                if (x >= 2) {
                    arrayKuuhaku[cell] = 1
                    arrayMojiFront[cell] = ""
                }
            }
        }

        when (puzzleSize) {
            4 -> {
                leftColumn[0] = 0
                leftColumn[1] = 4
                leftColumn[2] = 8
                leftColumn[3] = 12
                leftColumn[4] = 12
                leftColumn[5] = 12
                leftColumn[6] = 12
                leftColumn[7] = 12
            }
            5 -> {
                leftColumn[0] = 0
                leftColumn[1] = 5
                leftColumn[2] = 10
                leftColumn[3] = 15
                leftColumn[4] = 20
                leftColumn[5] = 20
                leftColumn[6] = 20
                leftColumn[7] = 20
            }
            6 -> {
                leftColumn[0] = 0
                leftColumn[1] = 6
                leftColumn[2] = 12
                leftColumn[3] = 18
                leftColumn[4] = 24
                leftColumn[5] = 30
                leftColumn[6] = 30
                leftColumn[7] = 30
            }
            7 -> {
                leftColumn[0] = 0
                leftColumn[1] = 7
                leftColumn[2] = 14
                leftColumn[3] = 21
                leftColumn[4] = 28
                leftColumn[5] = 35
                leftColumn[6] = 42
                leftColumn[7] = 42
            }
            8 -> {
                leftColumn[0] = 0
                leftColumn[1] = 8
                leftColumn[2] = 16
                leftColumn[3] = 24
                leftColumn[4] = 32
                leftColumn[5] = 40
                leftColumn[6] = 48
                leftColumn[7] = 56
            }
        }

        when (puzzleSize) {
            4 -> {
                topRow[0] = 0
                topRow[1] = 1
                topRow[2] = 2
                topRow[3] = 3
                topRow[4] = 3
                topRow[5] = 3
                topRow[6] = 3
                topRow[7] = 3
            }
            5 -> {
                topRow[0] = 0
                topRow[1] = 1
                topRow[2] = 2
                topRow[3] = 3
                topRow[4] = 4
                topRow[5] = 4
                topRow[6] = 4
                topRow[7] = 4
            }
            6 -> {
                topRow[0] = 0
                topRow[1] = 1
                topRow[2] = 2
                topRow[3] = 3
                topRow[4] = 4
                topRow[5] = 5
                topRow[6] = 5
                topRow[7] = 5
            }
            7 -> {
                topRow[0] = 0
                topRow[1] = 1
                topRow[2] = 2
                topRow[3] = 3
                topRow[4] = 4
                topRow[5] = 5
                topRow[6] = 6
                topRow[7] = 6
            }
            8 -> {
                topRow[0] = 0
                topRow[1] = 1
                topRow[2] = 2
                topRow[3] = 3
                topRow[4] = 4
                topRow[5] = 5
                topRow[6] = 6
                topRow[7] = 7
            }
        }

        // Third pass, which relies on the states left by the first two: it covers only cells that
        // start both a row run and a column run, meaning on the left edge or right of a separator,
        // and on the top edge or below a separator. Such a cell is blanked when exactly one
        // neighbour is not a separator, with the same skip on any non-zero neighbour state.
        for (cell in 0 until puzzleSize * puzzleSize) {
            var x = 0
            if (arrayMasume[cell] == 1 && arrayKuuhaku[cell] == 0) {
                // Short-circuit keeps the index in range: arrayMasume[cell - 1] is read only when
                // the cell is not in the left column, and cell 0 always equals leftColumn[0].
                // Likewise, cell - puzzleSize is read only off the top row.
                if (cell == leftColumn[0] || cell == leftColumn[1] || cell == leftColumn[2] || cell == leftColumn[3] || cell == leftColumn[4] || cell == leftColumn[5] || cell == leftColumn[6] || cell == leftColumn[7] || arrayMasume[cell - 1] == 2) {
                    if (cell == topRow[0] || cell == topRow[1] || cell == topRow[2] || cell == topRow[3] || cell == topRow[4] || cell == topRow[5] || cell == topRow[6] || cell == topRow[7] || arrayMasume[cell - puzzleSize] == 2) {
                        if (cell != edgeCells[0] && cell != edgeCells[1] && cell != edgeCells[2] && cell != edgeCells[3] && cell != edgeCells[4] && cell != edgeCells[5] && cell != edgeCells[6] && cell != edgeCells[7]) {
                            if (arrayKuuhaku[cell - 1] != 0) continue
                            if (arrayMasume[cell - 1] != 2) x++
                        }
                        if (cell != edgeCells[8] && cell != edgeCells[9] && cell != edgeCells[10] && cell != edgeCells[11] && cell != edgeCells[12] && cell != edgeCells[13] && cell != edgeCells[14] && cell != edgeCells[15]) {
                            if (arrayKuuhaku[cell + 1] != 0) continue
                            if (arrayMasume[cell + 1] != 2) x++
                        }
                        if (cell != edgeCells[16] && cell != edgeCells[17] && cell != edgeCells[18] && cell != edgeCells[19] && cell != edgeCells[20] && cell != edgeCells[21] && cell != edgeCells[22] && cell != edgeCells[23]) {
                            if (arrayKuuhaku[cell - puzzleSize] != 0) continue
                            if (arrayMasume[cell - puzzleSize] != 2) x++
                        }
                        if (cell != edgeCells[24] && cell != edgeCells[25] && cell != edgeCells[26] && cell != edgeCells[27] && cell != edgeCells[28] && cell != edgeCells[29] && cell != edgeCells[30] && cell != edgeCells[31]) {
                            if (arrayKuuhaku[cell + puzzleSize] != 0) continue
                            if (arrayMasume[cell + puzzleSize] != 2) x++
                        }
                        // Example on a 4 board: corner cell 0 has only neighbours 1 and 4. With
                        // cell 1 a text cell, cell 4 a separator and both at state 0, x is 1 and
                        // cell 0 is blanked, replacing the text the second pass copied in.
                        if (x == 1) {
                            arrayKuuhaku[cell] = 1
                            arrayMojiFront[cell] = ""
                        }
                    }
                }
            }
        }

        when (puzzleSize) {
            4 -> {
                rightColumn[0] = 3
                rightColumn[1] = 7
                rightColumn[2] = 11
                rightColumn[3] = 15
                rightColumn[4] = 15
                rightColumn[5] = 15
                rightColumn[6] = 15
                rightColumn[7] = 15
            }
            5 -> {
                rightColumn[0] = 4
                rightColumn[1] = 9
                rightColumn[2] = 14
                rightColumn[3] = 19
                rightColumn[4] = 24
                rightColumn[5] = 24
                rightColumn[6] = 24
                rightColumn[7] = 24
            }
            6 -> {
                rightColumn[0] = 5
                rightColumn[1] = 11
                rightColumn[2] = 17
                rightColumn[3] = 23
                rightColumn[4] = 29
                rightColumn[5] = 35
                rightColumn[6] = 35
                rightColumn[7] = 35
            }
            7 -> {
                rightColumn[0] = 6
                rightColumn[1] = 13
                rightColumn[2] = 20
                rightColumn[3] = 27
                rightColumn[4] = 34
                rightColumn[5] = 41
                rightColumn[6] = 48
                rightColumn[7] = 48
            }
            8 -> {
                rightColumn[0] = 7
                rightColumn[1] = 15
                rightColumn[2] = 23
                rightColumn[3] = 31
                rightColumn[4] = 39
                rightColumn[5] = 47
                rightColumn[6] = 55
                rightColumn[7] = 63
            }
        }

        when (puzzleSize) {
            4 -> {
                bottomRow[0] = 12
                bottomRow[1] = 13
                bottomRow[2] = 14
                bottomRow[3] = 15
                bottomRow[4] = 15
                bottomRow[5] = 15
                bottomRow[6] = 15
                bottomRow[7] = 15
            }
            5 -> {
                bottomRow[0] = 20
                bottomRow[1] = 21
                bottomRow[2] = 22
                bottomRow[3] = 23
                bottomRow[4] = 24
                bottomRow[5] = 24
                bottomRow[6] = 24
                bottomRow[7] = 24
            }
            6 -> {
                bottomRow[0] = 30
                bottomRow[1] = 31
                bottomRow[2] = 32
                bottomRow[3] = 33
                bottomRow[4] = 34
                bottomRow[5] = 35
                bottomRow[6] = 35
                bottomRow[7] = 35
            }
            7 -> {
                bottomRow[0] = 42
                bottomRow[1] = 43
                bottomRow[2] = 44
                bottomRow[3] = 45
                bottomRow[4] = 46
                bottomRow[5] = 47
                bottomRow[6] = 48
                bottomRow[7] = 48
            }
            8 -> {
                bottomRow[0] = 56
                bottomRow[1] = 57
                bottomRow[2] = 58
                bottomRow[3] = 59
                bottomRow[4] = 60
                bottomRow[5] = 61
                bottomRow[6] = 62
                bottomRow[7] = 63
            }
        }

        // Fourth pass mirrors the third for cells that end both a row run and a column run: on the
        // right edge or left of a separator, and on the bottom edge or above a separator. Again,
        // exactly one non-separator neighbour blanks the cell.
        for (cell in 0 until puzzleSize * puzzleSize) {
            var x = 0
            if (arrayMasume[cell] == 1 && arrayKuuhaku[cell] == 0) {
                // cell + 1 and cell + puzzleSize are read only when the cell is off the right
                // column or the bottom row respectively, so both stay inside the board.
                if (cell == rightColumn[0] || cell == rightColumn[1] || cell == rightColumn[2] || cell == rightColumn[3] || cell == rightColumn[4] || cell == rightColumn[5] || cell == rightColumn[6] || cell == rightColumn[7] || arrayMasume[cell + 1] == 2) {
                    if (cell == bottomRow[0] || cell == bottomRow[1] || cell == bottomRow[2] || cell == bottomRow[3] || cell == bottomRow[4] || cell == bottomRow[5] || cell == bottomRow[6] || cell == bottomRow[7] || arrayMasume[cell + puzzleSize] == 2) {
                        if (cell != edgeCells[0] && cell != edgeCells[1] && cell != edgeCells[2] && cell != edgeCells[3] && cell != edgeCells[4] && cell != edgeCells[5] && cell != edgeCells[6] && cell != edgeCells[7]) {
                            if (arrayKuuhaku[cell - 1] != 0) continue
                            if (arrayMasume[cell - 1] != 2) x++
                        }
                        if (cell != edgeCells[8] && cell != edgeCells[9] && cell != edgeCells[10] && cell != edgeCells[11] && cell != edgeCells[12] && cell != edgeCells[13] && cell != edgeCells[14] && cell != edgeCells[15]) {
                            if (arrayKuuhaku[cell + 1] != 0) continue
                            if (arrayMasume[cell + 1] != 2) x++
                        }
                        if (cell != edgeCells[16] && cell != edgeCells[17] && cell != edgeCells[18] && cell != edgeCells[19] && cell != edgeCells[20] && cell != edgeCells[21] && cell != edgeCells[22] && cell != edgeCells[23]) {
                            if (arrayKuuhaku[cell - puzzleSize] != 0) continue
                            if (arrayMasume[cell - puzzleSize] != 2) x++
                        }
                        if (cell != edgeCells[24] && cell != edgeCells[25] && cell != edgeCells[26] && cell != edgeCells[27] && cell != edgeCells[28] && cell != edgeCells[29] && cell != edgeCells[30] && cell != edgeCells[31]) {
                            if (arrayKuuhaku[cell + puzzleSize] != 0) continue
                            if (arrayMasume[cell + puzzleSize] != 2) x++
                        }
                        // Example on a 4 board: corner cell 15 has neighbours 14 and 11. With 14 a
                        // separator and 11 a text cell at state 0, x is 1 and cell 15 is blanked.
                        if (x == 1) {
                            arrayKuuhaku[cell] = 1
                            arrayMojiFront[cell] = ""
                        }
                    }
                }
            }
        }

        // 単語の先頭マスから横・縦に文字を集める
        for (cell in 0 until puzzleSize * puzzleSize) {
            // x and y count the cells in the row run and the column run, starting at 1 for the
            // start cell itself.
            var x = 1
            var y = 1
            // Runs are collected from every text cell whatever its arrayKuuhaku state, so blanked
            // cells still contribute their arrayMoji text to the words.
            if (arrayMasume[cell] == 1) {
                // A cell starts a row run when it is in the left column or directly follows a
                // separator.
                if (cell == leftColumn[0] || cell == leftColumn[1] || cell == leftColumn[2] || cell == leftColumn[3] || cell == leftColumn[4] || cell == leftColumn[5] || cell == leftColumn[6] || cell == leftColumn[7] || (cell != 0 && arrayMasume[cell - 1] == 2)) {
                    // rowEnds lists the first cell of each following row, and reaching one ends
                    // the run; entry 7 is compared with > instead of ==, bounding the last row.
                    // Example on a 5 board from cell 10: cells 11 to 14 are added, then cell 15
                    // equals rowEnds[2], giving a five-cell run if no separator intervenes.
                    val rowEnds = IntArray(8)
                    when (puzzleSize) {
                        4 -> {
                            rowEnds[0] = 4
                            rowEnds[1] = 8
                            rowEnds[2] = 12
                            rowEnds[3] = 12
                            rowEnds[4] = 12
                            rowEnds[5] = 12
                            rowEnds[6] = 12
                            rowEnds[7] = 15
                        }
                        5 -> {
                            rowEnds[0] = 5
                            rowEnds[1] = 10
                            rowEnds[2] = 15
                            rowEnds[3] = 20
                            rowEnds[4] = 20
                            rowEnds[5] = 20
                            rowEnds[6] = 20
                            rowEnds[7] = 24
                        }
                        6 -> {
                            rowEnds[0] = 6
                            rowEnds[1] = 12
                            rowEnds[2] = 18
                            rowEnds[3] = 24
                            rowEnds[4] = 30
                            rowEnds[5] = 30
                            rowEnds[6] = 30
                            rowEnds[7] = 35
                        }
                        7 -> {
                            rowEnds[0] = 7
                            rowEnds[1] = 14
                            rowEnds[2] = 21
                            rowEnds[3] = 28
                            rowEnds[4] = 35
                            rowEnds[5] = 42
                            rowEnds[6] = 42
                            rowEnds[7] = 48
                        }
                        8 -> {
                            rowEnds[0] = 8
                            rowEnds[1] = 16
                            rowEnds[2] = 24
                            rowEnds[3] = 32
                            rowEnds[4] = 40
                            rowEnds[5] = 48
                            rowEnds[6] = 56
                            rowEnds[7] = 63
                        }
                    }
                    val strs = ArrayList<String>()
                    strs.add(arrayMoji[cell]!!)
                    for (next in cell + 1 until puzzleSize * puzzleSize) {
                        if (next == rowEnds[0] || next == rowEnds[1] || next == rowEnds[2] || next == rowEnds[3] || next == rowEnds[4] || next == rowEnds[5] || next == rowEnds[6] || next > rowEnds[7]) {
                            break
                        }
                        // A separator ends the run without being added to it.
                        if (arrayMasume[next] == 2) {
                            break
                        }
                        x++
                        strs.add(arrayMoji[next]!!)
                    }
                    // Single-cell runs are dropped, so only runs of two or more cells are
                    // recorded; x always equals strs.size here.
                    if (strs.size > 1) {
                        positions.add(cell)
                        lengths.add(x)
                        directions.add(1)
                        val stringBuilder = StringBuilder()
                        for (str in strs) {
                            stringBuilder.append(str)
                        }
                        words.add(stringBuilder.toString())
                    }
                }
                // A cell starts a column run in the top row or directly below a separator; cell >=
                // puzzleSize keeps cell - puzzleSize in range.
                if (cell == topRow[0] || cell == topRow[1] || cell == topRow[2] || cell == topRow[3] || cell == topRow[4] || cell == topRow[5] || cell == topRow[6] || cell == topRow[7] || (cell >= puzzleSize && arrayMasume[cell - puzzleSize] == 2)) {
                    // lastCell is the board's final index, puzzleSize * puzzleSize - 1; for any
                    // other size it stays 0 and the range below is empty.
                    var lastCell = 0
                    when (puzzleSize) {
                        4 -> lastCell = 15
                        5 -> lastCell = 24
                        6 -> lastCell = 35
                        7 -> lastCell = 48
                        8 -> lastCell = 63
                    }
                    val strs = ArrayList<String>()
                    strs.add(arrayMoji[cell]!!)
                    // Walks straight down one row at a time, and the range stops at lastCell, so
                    // the bottom edge needs no separate check. Example on a 4 board from cell 2:
                    // cells 6, 10 and 14 are visited until a separator stops the walk.
                    for (next in cell + puzzleSize..lastCell step puzzleSize) {
                        if (arrayMasume[next] == 2) {
                            break
                        }
                        y++
                        strs.add(arrayMoji[next]!!)
                    }
                    if (strs.size > 1) {
                        positions.add(cell)
                        lengths.add(y)
                        // Column runs record puzzleSize as the step between their cells, matching
                        // how the walk above advanced.
                        directions.add(puzzleSize)
                        val stringBuilder = StringBuilder()
                        for (str in strs) {
                            stringBuilder.append(str)
                        }
                        words.add(stringBuilder.toString())
                    }
                }
            }
        }

        // The returned array is built from fixed values and puzzleSize and does not depend on the
        // scan above; the scan's results are left only in the fields and lists.
        return intArrayOf(1, 0, puzzleSize, puzzleSize)
    }

}
