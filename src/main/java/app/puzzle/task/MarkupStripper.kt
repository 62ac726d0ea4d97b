package app.puzzle.task

import android.util.Log
import jp.blogspot.vettel4renpa.kanjiumepuzzle.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.regex.Pattern

/**
 * 文言の置換や文字種の判定を行う
 */
class MarkupStripper {

    lateinit var activity: HomeActivity

    /* バックグラウンド用スコープ */
    @JvmField
    val scope = CoroutineScope(Dispatchers.Default)

    @JvmField
    val cache = hashMapOf<String, String>()

    /* アスキーレターズ */
    @JvmField
    val asciiLetterRegex = Regex("[a-zA-Z]")


    /**
     * メインスレッドで3つの処理を順に実行する<br>
     * 途中で例外が起きたらログに出力して終わる
     */
    suspend fun fetchPages(ul: ArrayList<String>) {
        try {
            withContext(Dispatchers.Main) {
            }

            withContext(Dispatchers.Main) {
            }

            withContext(Dispatchers.Main) {
            }
        } catch (e: Exception) {
            Log.e("myWikipedia()", "ここにキャンセル時の処理を記述", e)
        }
    }

    /* 文字列全体がアスキーレターに一致するか */
    fun isAsciiLetter(s: String): Boolean {
        try {
            if (asciiLetterRegex.matches(s)) {
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /* カタカナだけの文字列か */
    fun isKatakana(s: String): Boolean {
        val pattern = "^[\\u30A0-\\u30FF]+$"
        val p = Pattern.compile(pattern)
        return p.matcher(s).matches()
    }

    /* 先頭が key のとき、最初の key を replacement に置き換える */
    fun replaceFirst(mongon: StringBuilder, key: String, replacement: String): StringBuilder {
        var mongonWork = mongon
        val text = mongonWork.toString()
        if (text.startsWith(key)) {
            val index = mongonWork.indexOf(key)
            if (index != -1) {
                mongonWork = mongonWork.replace(index, index + key.length, replacement)
            }
        }
        return mongonWork
    }

    /* key がなくなるまで replacement に置き換え続ける */
    fun replaceAll(mongon: StringBuilder, key: String, replacement: String): StringBuilder {
        var mongonWork = mongon
        while (true) {
            val index = mongonWork.indexOf(key)
            if (index == -1) {
                return mongonWork
            }
            mongonWork = mongonWork.replace(index, index + key.length, replacement)
        }
    }

    /* 末尾が key のとき、最後の key を replacement に置き換える */
    fun replaceLast(mongon: StringBuilder, key: String, replacement: String): StringBuilder {
        var mongonWork = mongon
        val text = mongonWork.toString()
        if (text.endsWith(key)) {
            val index = mongonWork.lastIndexOf(key)
            if (index != -1) {
                mongonWork = mongonWork.replace(index, index + key.length, replacement)
            }
        }
        return mongonWork
    }

    /* 数字だけの文字列か（空文字も含む） */
    fun isDigits(s: String): Boolean {
        return Pattern.compile("^[0-9]*$").matcher(s).matches()
    }
}
