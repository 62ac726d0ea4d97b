/*
 * Holds text helpers for StringBuilder contents: some replace or cut markers and marked-up blocks,
 * and some use regex checks to classify strings by character type. Every replace and remove helper
 * works through StringBuilder.replace, which edits the builder passed in and returns that same
 * builder, so the caller's builder changes even if the return value is ignored. The looping
 * helpers search again after each cut, so text that joins up after a removal can be matched again.
 * The block removers share one scan pattern: find start, find the next end, look for a key in
 * between, and cut either the whole block or the part from the key onward.
 */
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
            // Regex.matches tests the whole string against one letter, so only a one-character
            // input such as "a" returns true; "ab" and "" return false.
            if (asciiLetterRegex.matches(s)) {
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /* カタカナだけの文字列か */
    fun isKatakana(s: String): Boolean {
        // The range is the Unicode Katakana block, which also holds the long-vowel mark and the
        // middle dot; the + makes an empty string return false.
        val pattern = "^[\\u30A0-\\u30FF]+$"
        val p = Pattern.compile(pattern)
        return p.matcher(s).matches()
    }

    /* 先頭が key のとき、最初の key を replacement に置き換える */
    fun replaceFirst(mongon: StringBuilder, key: String, replacement: String): StringBuilder {
        var mongonWork = mongon
        val text = mongonWork.toString()
        // Only a leading key is replaced, so indexOf here finds position 0; "abcab" with key "ab"
        // and replacement "x" becomes "xcab".
        if (text.startsWith(key)) {
            val index = mongonWork.indexOf(key)
            if (index != -1) {
                // StringBuilder.replace edits mongon in place and returns the same object.
                mongonWork = mongonWork.replace(index, index + key.length, replacement)
            }
        }
        return mongonWork
    }

    /* key がなくなるまで replacement に置き換え続ける */
    fun replaceAll(mongon: StringBuilder, key: String, replacement: String): StringBuilder {
        var mongonWork = mongon
        while (true) {
            // Each pass rescans from the beginning, so text formed by a replacement is matched
            // again: "aabb" with key "ab" and replacement "" becomes "ab" and then "".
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
            // lastIndexOf picks the trailing occurrence, so "abcab" with key "ab" and replacement
            // "x" becomes "abcx".
            val index = mongonWork.lastIndexOf(key)
            if (index != -1) {
                mongonWork = mongonWork.replace(index, index + key.length, replacement)
            }
        }
        return mongonWork
    }

    /* 数字だけの文字列か（空文字も含む） */
    fun isDigits(s: String): Boolean {
        // Only ASCII 0-9 count; full-width digits give false.
        return Pattern.compile("^[0-9]*$").matcher(s).matches()
    }
}

// Helpers that cut marked-up spans, keyed blocks, quoted links and template tags
// out of a StringBuilder.
fun MarkupStripper.removeSpan(sb: StringBuilder, start: String, end: String): StringBuilder {
    // Cuts from the first start through the first end at or after it, both markers included; with
    // "(" and ")", "a(b)c(d)" becomes "ac(d)". If either marker is missing nothing changes.
    val i = sb.indexOf(start)
    if (i == -1) return sb
    val j = sb.indexOf(end, i)
    if (j == -1) return sb
    return sb.replace(i, j + end.length, "")
}

/**
 * Only the first occurrence goes: "xaxa" with key "x" becomes "axa".
 */
fun MarkupStripper.removeFirstIfContained(sb: StringBuilder, key: String): StringBuilder {
    if (sb.toString().contains(key)) {
        val i = sb.indexOf(key)
        if (i == -1) return sb
        return sb.replace(i, i + key.length, "")
    }
    return sb
}

fun MarkupStripper.removeAllOccurrences(input: StringBuilder, key: String): StringBuilder {
    var sb = input
    while (true) {
        // Scanning restarts at index 0 after each cut, so "aabb" with key "ab" ends up empty.
        val i = sb.indexOf(key)
        if (i == -1) break
        sb = sb.replace(i, i + key.length, "")
    }
    return sb
}

fun MarkupStripper.removeAllSpans(input: StringBuilder, start: String, end: String): StringBuilder {
    var sb = input
    while (true) {
        val i = sb.indexOf(start)
        if (i == -1) break
        val j = sb.indexOf(end, i)
        // The loop stops once the first remaining start has no end after it, leaving that start
        // and the rest of the text as they are.
        if (j == -1) break
        sb = sb.replace(i, j + end.length, "")
    }
    return sb
}

// Removes start..end blocks; when a block contains the key, the search moves past
// the key and the block is cut at the next end marker.
fun MarkupStripper.removeKeyedBlocks(input: StringBuilder, start: String, end: String, key: String): StringBuilder {
    var sb = input

    while (true) {
        var index = 0
        var nested = false

        do {
            index = sb.indexOf(start, index)
            if (index == -1) return sb

            while (true) {
                val endIndex = sb.indexOf(end, index)
                if (endIndex == -1) {
                    index += start.length
                    break
                }

                // Before the key is seen, the text between start and end is searched; once index
                // sits on a key, the search begins just past that key.
                val found = if (nested) {
                    sb.substring(index + key.length, endIndex)
                } else {
                    sb.substring(index + start.length, endIndex)
                }.indexOf(key)

                if (found == -1) {
                    // The cut runs from index, which is the block's start or, once a key was seen,
                    // that key, through end. With "{{", "}}" and key "|", "a{{x|y}}b" moves index
                    // onto "|", then cuts "|y}}" and gives "a{{xb".
                    sb = sb.replace(index, endIndex + end.length, "")
                    break
                }

                // found is relative to the text after start or after the previous key, so adding
                // that offset puts index on the key itself.
                index += found + if (nested) key.length else start.length
                // After a cut from a key the do loop ends and the outer loop rescans from 0; after
                // a plain block cut the search continues from the same index.
                nested = true
            }
        } while (!nested)
    }
}

fun MarkupStripper.removeQuotedMarkup(
    input: StringBuilder,
    start: String,
    end: String,
    key: String,
    arg: String,
    sub: String
): StringBuilder {
    var sb = input

    while (true) {
        var index = 0
        var nested = false

        do {
            // Stripping goes on only while start follows a triple-quoted arg or sub, or either one
            // followed by triple quotes; this is rechecked each round, so it can stop with start
            // markers still present.
            if (!(sb.toString().contains("'''$arg'''$start") ||
                    sb.toString().contains("'''[[$arg]]'''$start") ||
                    sb.toString().contains("'''$sub'''$start") ||
                    sb.toString().contains("$sub'''$start") ||
                    sb.toString().contains("$arg'''$start"))) {
                return sb
            }

            index = sb.indexOf(start, index)
            if (index == -1) return sb

            while (true) {
                if (!nested) {
                    index = sb.indexOf(start, index)
                }

                if (sb.substring(index + start.length, sb.length).indexOf(end) == -1) {
                    index += start.length
                    break
                }

                // The end search begins after the start marker here, so an end overlapping start
                // is not taken; the cutting rules match removeKeyedBlocks.
                val endIndex = sb.indexOf(end, index + start.length)
                val found = if (nested) {
                    sb.substring(index + key.length, endIndex)
                } else {
                    sb.substring(index + start.length, endIndex)
                }.indexOf(key)

                if (found == -1) {
                    sb = sb.replace(index, end.length + endIndex, "")
                    break
                }

                index += found + if (nested) key.length else start.length
                nested = true
            }
        } while (!nested)
    }
}

fun MarkupStripper.removeRepeatedly(input: StringBuilder, key: String): StringBuilder {
    var sb = input
    while (sb.toString().contains(key)) {
        // Each pass removes the first occurrence until contains is false.
        val i = sb.indexOf(key).takeIf { it != -1 } ?: break
        sb = sb.replace(i, i + key.length, "")
    }
    return sb
}

fun MarkupStripper.removeLastIfEndsWith(sb: StringBuilder, key: String): StringBuilder {
    if (sb.toString().endsWith(key)) {
        // Only a trailing key is removed: "abcab" with key "ab" becomes "abc".
        val i = sb.lastIndexOf(key).takeIf { it != -1 } ?: return sb
        return sb.replace(i, i + key.length, "")
    }
    return sb
}

fun MarkupStripper.removeTemplateTags(input: StringBuilder, start: String, end: String): StringBuilder {
    var sb = input
    while (true) {
        val i = sb.indexOf(start)
        if (i == -1) break

        // Both offsets are relative to the text after start, so comparing them picks whichever
        // closing form comes first.
        val endIndex = sb.substring(i + start.length, sb.length).indexOf(end)
        val selfClose = sb.substring(i + start.length, sb.length).indexOf("/>")

        // With start "<ref" and end "</ref>", "a<ref>x</ref>b<ref n=y/>c" becomes "abc": the first
        // tag closes with end before any "/>", and the second has only "/>", cut through its two
        // characters.
        when {
            endIndex == -1 || selfClose == -1 -> {
                if (endIndex != -1) {
                    val j = sb.indexOf(end, i + start.length)
                    sb = sb.replace(i, j + end.length, "")
                } else {
                    // With neither closing form after the first start, the loop ends, because no
                    // later start can have one either.
                    if (selfClose == -1) break
                    val j = sb.indexOf("/>", i + start.length)
                    sb = sb.replace(i, j + 2, "")
                }
            }
            endIndex < selfClose -> {
                val j = sb.indexOf(end, i + start.length)
                sb = sb.replace(i, j + end.length, "")
            }
            else -> {
                val j = sb.indexOf("/>", i + start.length)
                sb = sb.replace(i, j + 2, "")
            }
        }
    }
    return sb
}
