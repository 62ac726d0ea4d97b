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

    val scope = CoroutineScope(Dispatchers.Default)
    lateinit var activity: HomeActivity
    lateinit var context: Context

    val positions = java.util.ArrayList<Int>()
    val lengths = java.util.ArrayList<Int>()
    val directions =java.util.ArrayList<Int>()
    val words = ArrayList<String>()

    val results = ArrayList<Any>()

    lateinit var arrayMasume: IntArray
    lateinit var arrayMoji: Array<String?>
    lateinit var arrayKuuhaku: IntArray
    lateinit var arrayMojiFront: Array<String?>

    var database: SQLiteDatabase? = null

    /**
     * 準備処理、タスク実行、後処理の3部構成をメインスレッドで順に実行する
     */
    private suspend fun runTask(task: PuzzleTask, puzzleSize: Int){
        try {

            withContext(Dispatchers.Main){
                PreTaskBody(task)
            }

            withContext(Dispatchers.Main){
                TaskBody(task, puzzleSize)
            }

            withContext(Dispatchers.Main) {
                CleanupBody(task)
            }

        } catch (e : java.lang.Exception){
            Log.e("myTask()", "ここにキャンセル時の処理を記述", e)
        }

    }


    /**
     * スコープ上でタスクを起動する
     */
    fun launchPreTask(activity: HomeActivity, context: Context, puzzleSize: Int){

        this.activity = activity
        this.context = context

        scope.launch {
            runTask(this@PuzzleTask, puzzleSize)
        }

    }


    /**
     * 盤面の空白マスを決め、横(方向1)・縦(方向mode)の単語を抽出する
     */
    fun findWords(mode: Int): IntArray{

        val vector1 = IntArray(32)
        val vector2 = IntArray(32)
        val vector3 = IntArray(32)
        val vector4 = IntArray(32)
        val vector5 = IntArray(8)

        // 同じ文字が他のマスにもある場合は状態2にする
        for (v1 in 0 until mode * mode) {
            if (arrayMasume[v1] == 1) {
                val str1 = arrayMoji[v1]!!
                for (v2 in 0 until mode * mode) {
                    val str2 = arrayMoji[v2]
                    if (str1 == str2) {
                        if (v1 != v2) {
                            arrayKuuhaku[v1] = 2
                            arrayMojiFront[v1] = ""
                            break
                        }
                    }
                }
            }
        }

        when (mode) {
            4 -> {
                vector1[0] = 0
                vector1[1] = 4
                vector1[2] = 8
                vector1[3] = 12
                vector1[4] = 12
                vector1[5] = 12
                vector1[6] = 12
                vector1[7] = 12
                vector1[8] = 3
                vector1[9] = 7
                vector1[10] = 11
                vector1[11] = 15
                vector1[12] = 15
                vector1[13] = 15
                vector1[14] = 15
                vector1[15] = 15
                vector1[16] = 0
                vector1[17] = 1
                vector1[18] = 2
                vector1[19] = 3
                vector1[20] = 3
                vector1[21] = 3
                vector1[22] = 3
                vector1[23] = 3
                vector1[24] = 12
                vector1[25] = 13
                vector1[26] = 14
                vector1[27] = 15
                vector1[28] = 15
                vector1[29] = 15
                vector1[30] = 15
                vector1[31] = 15
            }
            5 -> {
                vector1[0] = 0
                vector1[1] = 5
                vector1[2] = 10
                vector1[3] = 15
                vector1[4] = 20
                vector1[5] = 20
                vector1[6] = 20
                vector1[7] = 20
                vector1[8] = 4
                vector1[9] = 9
                vector1[10] = 14
                vector1[11] = 19
                vector1[12] = 24
                vector1[13] = 24
                vector1[14] = 24
                vector1[15] = 24
                vector1[16] = 0
                vector1[17] = 1
                vector1[18] = 2
                vector1[19] = 3
                vector1[20] = 4
                vector1[21] = 4
                vector1[22] = 4
                vector1[23] = 4
                vector1[24] = 20
                vector1[25] = 21
                vector1[26] = 22
                vector1[27] = 23
                vector1[28] = 24
                vector1[29] = 24
                vector1[30] = 24
                vector1[31] = 24
            }
            6 -> {
                vector1[0] = 0
                vector1[1] = 6
                vector1[2] = 12
                vector1[3] = 18
                vector1[4] = 24
                vector1[5] = 30
                vector1[6] = 30
                vector1[7] = 30
                vector1[8] = 5
                vector1[9] = 11
                vector1[10] = 17
                vector1[11] = 23
                vector1[12] = 29
                vector1[13] = 35
                vector1[14] = 35
                vector1[15] = 35
                vector1[16] = 0
                vector1[17] = 1
                vector1[18] = 2
                vector1[19] = 3
                vector1[20] = 4
                vector1[21] = 5
                vector1[22] = 5
                vector1[23] = 5
                vector1[24] = 30
                vector1[25] = 31
                vector1[26] = 32
                vector1[27] = 33
                vector1[28] = 34
                vector1[29] = 35
                vector1[30] = 35
                vector1[31] = 35
            }
            7 -> {
                vector1[0] = 0
                vector1[1] = 7
                vector1[2] = 14
                vector1[3] = 21
                vector1[4] = 28
                vector1[5] = 35
                vector1[6] = 42
                vector1[7] = 42
                vector1[8] = 6
                vector1[9] = 13
                vector1[10] = 20
                vector1[11] = 27
                vector1[12] = 34
                vector1[13] = 41
                vector1[14] = 48
                vector1[15] = 48
                vector1[16] = 0
                vector1[17] = 1
                vector1[18] = 2
                vector1[19] = 3
                vector1[20] = 4
                vector1[21] = 5
                vector1[22] = 6
                vector1[23] = 6
                vector1[24] = 42
                vector1[25] = 43
                vector1[26] = 44
                vector1[27] = 45
                vector1[28] = 46
                vector1[29] = 47
                vector1[30] = 48
                vector1[31] = 48
            }
            8 -> {
                vector1[0] = 0
                vector1[1] = 8
                vector1[2] = 16
                vector1[3] = 24
                vector1[4] = 32
                vector1[5] = 40
                vector1[6] = 48
                vector1[7] = 56
                vector1[8] = 7
                vector1[9] = 15
                vector1[10] = 23
                vector1[11] = 31
                vector1[12] = 39
                vector1[13] = 47
                vector1[14] = 55
                vector1[15] = 63
                vector1[16] = 0
                vector1[17] = 1
                vector1[18] = 2
                vector1[19] = 3
                vector1[20] = 4
                vector1[21] = 5
                vector1[22] = 6
                vector1[23] = 7
                vector1[24] = 56
                vector1[25] = 57
                vector1[26] = 58
                vector1[27] = 59
                vector1[28] = 60
                vector1[29] = 61
                vector1[30] = 62
                vector1[31] = 63
            }
        }

        for (v3 in 0 until mode * mode) {
            var x = 0
            if (arrayMasume[v3] == 1 && arrayKuuhaku[v3] == 0) {
                arrayMojiFront[v3] = arrayMoji[v3]
                // 隣接マスの状態が0以外なら、このマスは判定しない
                if (v3 != vector1[0] && v3 != vector1[1] && v3 != vector1[2] && v3 != vector1[3] && v3 != vector1[4] && v3 != vector1[5] && v3 != vector1[6] && v3 != vector1[7]) {
                    if (arrayKuuhaku[v3 - 1] != 0) continue
                    if (arrayMasume[v3 - 1] != 2) x++
                }
                if (v3 != vector1[8] && v3 != vector1[9] && v3 != vector1[10] && v3 != vector1[11] && v3 != vector1[12] && v3 != vector1[13] && v3 != vector1[14] && v3 != vector1[15]) {
                    if (arrayKuuhaku[v3 + 1] != 0) continue
                    if (arrayMasume[v3 + 1] != 2) x++
                }
                if (v3 != vector1[16] && v3 != vector1[17] && v3 != vector1[18] && v3 != vector1[19] && v3 != vector1[20] && v3 != vector1[21] && v3 != vector1[22] && v3 != vector1[23]) {
                    if (arrayKuuhaku[v3 - mode] != 0) continue
                    if (arrayMasume[v3 - mode] != 2) x++
                }
                if (v3 != vector1[24] && v3 != vector1[25] && v3 != vector1[26] && v3 != vector1[27] && v3 != vector1[28] && v3 != vector1[29] && v3 != vector1[30] && v3 != vector1[31]) {
                    if (arrayKuuhaku[v3 + mode] != 0) continue
                    if (arrayMasume[v3 + mode] != 2) x++
                }
                if (x >= 2) {
                    arrayKuuhaku[v3] = 1
                    arrayMojiFront[v3] = ""
                }
            }
        }

        when (mode) {
            4 -> {
                vector2[0] = 0
                vector2[1] = 4
                vector2[2] = 8
                vector2[3] = 12
                vector2[4] = 12
                vector2[5] = 12
                vector2[6] = 12
                vector2[7] = 12
            }
            5 -> {
                vector2[0] = 0
                vector2[1] = 5
                vector2[2] = 10
                vector2[3] = 15
                vector2[4] = 20
                vector2[5] = 20
                vector2[6] = 20
                vector2[7] = 20
            }
            6 -> {
                vector2[0] = 0
                vector2[1] = 6
                vector2[2] = 12
                vector2[3] = 18
                vector2[4] = 24
                vector2[5] = 30
                vector2[6] = 30
                vector2[7] = 30
            }
            7 -> {
                vector2[0] = 0
                vector2[1] = 7
                vector2[2] = 14
                vector2[3] = 21
                vector2[4] = 28
                vector2[5] = 35
                vector2[6] = 42
                vector2[7] = 42
            }
            8 -> {
                vector2[0] = 0
                vector2[1] = 8
                vector2[2] = 16
                vector2[3] = 24
                vector2[4] = 32
                vector2[5] = 40
                vector2[6] = 48
                vector2[7] = 56
            }
        }

        when (mode) {
            4 -> {
                vector3[0] = 0
                vector3[1] = 1
                vector3[2] = 2
                vector3[3] = 3
                vector3[4] = 3
                vector3[5] = 3
                vector3[6] = 3
                vector3[7] = 3
            }
            5 -> {
                vector3[0] = 0
                vector3[1] = 1
                vector3[2] = 2
                vector3[3] = 3
                vector3[4] = 4
                vector3[5] = 4
                vector3[6] = 4
                vector3[7] = 4
            }
            6 -> {
                vector3[0] = 0
                vector3[1] = 1
                vector3[2] = 2
                vector3[3] = 3
                vector3[4] = 4
                vector3[5] = 5
                vector3[6] = 5
                vector3[7] = 5
            }
            7 -> {
                vector3[0] = 0
                vector3[1] = 1
                vector3[2] = 2
                vector3[3] = 3
                vector3[4] = 4
                vector3[5] = 5
                vector3[6] = 6
                vector3[7] = 6
            }
            8 -> {
                vector3[0] = 0
                vector3[1] = 1
                vector3[2] = 2
                vector3[3] = 3
                vector3[4] = 4
                vector3[5] = 5
                vector3[6] = 6
                vector3[7] = 7
            }
        }

        for (v5 in 0 until mode * mode) {
            var x = 0
            if (arrayMasume[v5] == 1 && arrayKuuhaku[v5] == 0) {
                if (v5 == vector2[0] || v5 == vector2[1] || v5 == vector2[2] || v5 == vector2[3] || v5 == vector2[4] || v5 == vector2[5] || v5 == vector2[6] || v5 == vector2[7] || arrayMasume[v5 - 1] == 2) {
                    if (v5 == vector3[0] || v5 == vector3[1] || v5 == vector3[2] || v5 == vector3[3] || v5 == vector3[4] || v5 == vector3[5] || v5 == vector3[6] || v5 == vector3[7] || arrayMasume[v5 - mode] == 2) {
                        if (v5 != vector1[0] && v5 != vector1[1] && v5 != vector1[2] && v5 != vector1[3] && v5 != vector1[4] && v5 != vector1[5] && v5 != vector1[6] && v5 != vector1[7]) {
                            if (arrayKuuhaku[v5 - 1] != 0) continue
                            if (arrayMasume[v5 - 1] != 2) x++
                        }
                        if (v5 != vector1[8] && v5 != vector1[9] && v5 != vector1[10] && v5 != vector1[11] && v5 != vector1[12] && v5 != vector1[13] && v5 != vector1[14] && v5 != vector1[15]) {
                            if (arrayKuuhaku[v5 + 1] != 0) continue
                            if (arrayMasume[v5 + 1] != 2) x++
                        }
                        if (v5 != vector1[16] && v5 != vector1[17] && v5 != vector1[18] && v5 != vector1[19] && v5 != vector1[20] && v5 != vector1[21] && v5 != vector1[22] && v5 != vector1[23]) {
                            if (arrayKuuhaku[v5 - mode] != 0) continue
                            if (arrayMasume[v5 - mode] != 2) x++
                        }
                        if (v5 != vector1[24] && v5 != vector1[25] && v5 != vector1[26] && v5 != vector1[27] && v5 != vector1[28] && v5 != vector1[29] && v5 != vector1[30] && v5 != vector1[31]) {
                            if (arrayKuuhaku[v5 + mode] != 0) continue
                            if (arrayMasume[v5 + mode] != 2) x++
                        }
                        if (x == 1) {
                            arrayKuuhaku[v5] = 1
                            arrayMojiFront[v5] = ""
                        }
                    }
                }
            }
        }

        when (mode) {
            4 -> {
                vector4[0] = 3
                vector4[1] = 7
                vector4[2] = 11
                vector4[3] = 15
                vector4[4] = 15
                vector4[5] = 15
                vector4[6] = 15
                vector4[7] = 15
            }
            5 -> {
                vector4[0] = 4
                vector4[1] = 9
                vector4[2] = 14
                vector4[3] = 19
                vector4[4] = 24
                vector4[5] = 24
                vector4[6] = 24
                vector4[7] = 24
            }
            6 -> {
                vector4[0] = 5
                vector4[1] = 11
                vector4[2] = 17
                vector4[3] = 23
                vector4[4] = 29
                vector4[5] = 35
                vector4[6] = 35
                vector4[7] = 35
            }
            7 -> {
                vector4[0] = 6
                vector4[1] = 13
                vector4[2] = 20
                vector4[3] = 27
                vector4[4] = 34
                vector4[5] = 41
                vector4[6] = 48
                vector4[7] = 48
            }
            8 -> {
                vector4[0] = 7
                vector4[1] = 15
                vector4[2] = 23
                vector4[3] = 31
                vector4[4] = 39
                vector4[5] = 47
                vector4[6] = 55
                vector4[7] = 63
            }
        }

        when (mode) {
            4 -> {
                vector5[0] = 12
                vector5[1] = 13
                vector5[2] = 14
                vector5[3] = 15
                vector5[4] = 15
                vector5[5] = 15
                vector5[6] = 15
                vector5[7] = 15
            }
            5 -> {
                vector5[0] = 20
                vector5[1] = 21
                vector5[2] = 22
                vector5[3] = 23
                vector5[4] = 24
                vector5[5] = 24
                vector5[6] = 24
                vector5[7] = 24
            }
            6 -> {
                vector5[0] = 30
                vector5[1] = 31
                vector5[2] = 32
                vector5[3] = 33
                vector5[4] = 34
                vector5[5] = 35
                vector5[6] = 35
                vector5[7] = 35
            }
            7 -> {
                vector5[0] = 42
                vector5[1] = 43
                vector5[2] = 44
                vector5[3] = 45
                vector5[4] = 46
                vector5[5] = 47
                vector5[6] = 48
                vector5[7] = 48
            }
            8 -> {
                vector5[0] = 56
                vector5[1] = 57
                vector5[2] = 58
                vector5[3] = 59
                vector5[4] = 60
                vector5[5] = 61
                vector5[6] = 62
                vector5[7] = 63
            }
        }

        for (v7 in 0 until mode * mode) {
            var x = 0
            if (arrayMasume[v7] == 1 && arrayKuuhaku[v7] == 0) {
                if (v7 == vector4[0] || v7 == vector4[1] || v7 == vector4[2] || v7 == vector4[3] || v7 == vector4[4] || v7 == vector4[5] || v7 == vector4[6] || v7 == vector4[7] || arrayMasume[v7 + 1] == 2) {
                    if (v7 == vector5[0] || v7 == vector5[1] || v7 == vector5[2] || v7 == vector5[3] || v7 == vector5[4] || v7 == vector5[5] || v7 == vector5[6] || v7 == vector5[7] || arrayMasume[v7 + mode] == 2) {
                        if (v7 != vector1[0] && v7 != vector1[1] && v7 != vector1[2] && v7 != vector1[3] && v7 != vector1[4] && v7 != vector1[5] && v7 != vector1[6] && v7 != vector1[7]) {
                            if (arrayKuuhaku[v7 - 1] != 0) continue
                            if (arrayMasume[v7 - 1] != 2) x++
                        }
                        if (v7 != vector1[8] && v7 != vector1[9] && v7 != vector1[10] && v7 != vector1[11] && v7 != vector1[12] && v7 != vector1[13] && v7 != vector1[14] && v7 != vector1[15]) {
                            if (arrayKuuhaku[v7 + 1] != 0) continue
                            if (arrayMasume[v7 + 1] != 2) x++
                        }
                        if (v7 != vector1[16] && v7 != vector1[17] && v7 != vector1[18] && v7 != vector1[19] && v7 != vector1[20] && v7 != vector1[21] && v7 != vector1[22] && v7 != vector1[23]) {
                            if (arrayKuuhaku[v7 - mode] != 0) continue
                            if (arrayMasume[v7 - mode] != 2) x++
                        }
                        if (v7 != vector1[24] && v7 != vector1[25] && v7 != vector1[26] && v7 != vector1[27] && v7 != vector1[28] && v7 != vector1[29] && v7 != vector1[30] && v7 != vector1[31]) {
                            if (arrayKuuhaku[v7 + mode] != 0) continue
                            if (arrayMasume[v7 + mode] != 2) x++
                        }
                        if (x == 1) {
                            arrayKuuhaku[v7] = 1
                            arrayMojiFront[v7] = ""
                        }
                    }
                }
            }
        }

        // 単語の先頭マスから横・縦に文字を集める
        for (v8 in 0 until mode * mode) {
            var x = 1
            var y = 1
            if (arrayMasume[v8] == 1) {
                if (v8 == vector2[0] || v8 == vector2[1] || v8 == vector2[2] || v8 == vector2[3] || v8 == vector2[4] || v8 == vector2[5] || v8 == vector2[6] || v8 == vector2[7] || (v8 != 0 && arrayMasume[v8 - 1] == 2)) {
                    val rowEnds = IntArray(8)
                    when (mode) {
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
                    strs.add(arrayMoji[v8]!!)
                    for (v9 in v8 + 1 until mode * mode) {
                        if (v9 == rowEnds[0] || v9 == rowEnds[1] || v9 == rowEnds[2] || v9 == rowEnds[3] || v9 == rowEnds[4] || v9 == rowEnds[5] || v9 == rowEnds[6] || v9 > rowEnds[7]) {
                            break
                        }
                        if (arrayMasume[v9] == 2) {
                            break
                        }
                        x++
                        strs.add(arrayMoji[v9]!!)
                    }
                    if (strs.size > 1) {
                        positions.add(v8)
                        lengths.add(x)
                        directions.add(1)
                        val stringBuilder = StringBuilder()
                        for (str in strs) {
                            stringBuilder.append(str)
                        }
                        words.add(stringBuilder.toString())
                    }
                }
                if (v8 == vector3[0] || v8 == vector3[1] || v8 == vector3[2] || v8 == vector3[3] || v8 == vector3[4] || v8 == vector3[5] || v8 == vector3[6] || v8 == vector3[7] || (v8 >= mode && arrayMasume[v8 - mode] == 2)) {
                    var i = 0
                    when (mode) {
                        4 -> i = 15
                        5 -> i = 24
                        6 -> i = 35
                        7 -> i = 48
                        8 -> i = 63
                    }
                    val strs = ArrayList<String>()
                    strs.add(arrayMoji[v8]!!)
                    for (v10 in v8 + mode..i step mode) {
                        if (arrayMasume[v10] == 2) {
                            break
                        }
                        y++
                        strs.add(arrayMoji[v10]!!)
                    }
                    if (strs.size > 1) {
                        positions.add(v8)
                        lengths.add(y)
                        directions.add(mode)
                        val stringBuilder = StringBuilder()
                        for (str in strs) {
                            stringBuilder.append(str)
                        }
                        words.add(stringBuilder.toString())
                    }
                }
            }
        }

        return intArrayOf(1, 0, mode, mode)
    }

}
