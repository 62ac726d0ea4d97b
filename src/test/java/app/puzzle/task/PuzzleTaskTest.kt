/*
 * Tests findWords on hand-built 4×4 boards: which words it lists, with their start, direction and
 * length, and which cells it blanks.
 */
package app.puzzle.task

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class PuzzleTaskTest {

    /**
     * Fills the cell arrays the way TaskBody does, without a database: ■ becomes code 2 and a null
     * letter.
     */
    private fun taskFor(board: String): PuzzleTask {
        val task = PuzzleTask()
        task.arrayMasume = IntArray(board.length) { if (board[it] == '■') 2 else 1 }
        task.arrayMoji = Array(board.length) { if (board[it] == '■') null else board[it].toString() }
        task.arrayKuuhaku = IntArray(board.length)
        task.arrayMojiFront = arrayOfNulls(board.length)
        return task
    }

    @Test
    fun findWordsCollectsRunsAndBlanksOneCellOfEach() {
        val task = taskFor("白紙■地" + "菜■上下" + "■先手■" + "学生■野")
        task.findWords(4)

        assertEquals(listOf("白紙", "白菜", "地下", "上下", "上手", "先手", "先生", "学生"), task.words)
        assertEquals(listOf(0, 0, 3, 6, 6, 9, 9, 12), task.positions)
        // Direction is the index step, 1 across and 4 down on a width of 4, so 白菜 runs from cell 0
        // to cell 4.
        assertEquals(listOf(1, 4, 4, 1, 4, 1, 4, 1), task.directions)
        assertEquals(List(8) { 2 }, task.lengths)
        // Eight words blank only five cells, because cells 0, 6 and 9 each start two words.
        assertArrayEquals(intArrayOf(1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0), task.arrayKuuhaku)
        assertEquals("紙", task.arrayMojiFront[1])
    }

    @Test
    fun findWordsBlanksEveryCellOfARepeatedKanji() {
        val task = taskFor("大小■■" + "小■■■" + "■■■■" + "■■■■")
        task.findWords(4)

        // 小 appears twice, at cells 1 and 4, and both copies get code 2; cell 4 also shows an
        // empty front string.
        assertEquals(2, task.arrayKuuhaku[1])
        assertEquals(2, task.arrayKuuhaku[4])
        assertEquals("", task.arrayMojiFront[4])
        assertEquals(listOf("大小", "大小"), task.words)
    }

}
