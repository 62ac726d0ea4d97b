/*
 * JUnit tests that pin MarkupStripper's edits on StringBuilder input. They cover edge-only and
 * global replacement and the removal of spans, nested blocks, quoted readings and ref tags. They
 * also cover simple checks on the kind of text a string holds.
 */
package app.puzzle.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MarkupStripperTest {

    private val stripper = MarkupStripper()

    private fun sb(s: String) = StringBuilder(s)

    @Test
    fun replacesOnlyAtTheEdgesOrEverywhere() {
        // replaceFirst changes a match only at the very start, so a-x, whose x is at the end, is
        // left alone; replaceLast does the same at the end.
        assertEquals("y-x", stripper.replaceFirst(sb("x-x"), "x", "y").toString())
        assertEquals("a-x", stripper.replaceFirst(sb("a-x"), "x", "y").toString())
        assertEquals("y-y-y", stripper.replaceAll(sb("x-x-x"), "x", "y").toString())
        assertEquals("x-x-y", stripper.replaceLast(sb("x-x-x"), "x", "y").toString())
        assertEquals("x-a", stripper.replaceLast(sb("x-a"), "x", "y").toString())
    }

    /**
     * The timeout fails the test instead of letting it hang if a removal loop never ends.
     */
    @Test(timeout = 10000)
    fun removesMarkup() {
        assertEquals("ac(d)", stripper.removeSpan(sb("a(b)c(d)"), "(", ")").toString())
        assertEquals("ac", stripper.removeAllSpans(sb("a(b)c(d)"), "(", ")").toString())
        assertEquals("a-b-", stripper.removeFirstIfContained(sb("-a-b-"), "-").toString())
        assertEquals("ab", stripper.removeAllOccurrences(sb("-a-b-"), "-").toString())
        assertEquals("ab", stripper.removeRepeatedly(sb("-a-b-"), "-").toString())
        assertEquals("-a-b", stripper.removeLastIfEndsWith(sb("-a-b-"), "-").toString())
        // The inner {{c}} sits inside the outer block, and the whole outer block is removed,
        // leaving ae.
        assertEquals("ae", stripper.removeKeyedBlocks(sb("a{{b{{c}}d}}e"), "{{", "}}", "{{").toString())
        assertEquals("'''漢字'''は文字", stripper.removeQuotedMarkup(sb("'''漢字'''（かんじ）は文字"), "（", "）", "（", "漢字", "かんじ").toString())
        // When the reading's closing bracket is missing, the text comes back unchanged.
        assertEquals("'''漢字'''（かんじ（よみ", stripper.removeQuotedMarkup(sb("'''漢字'''（かんじ（よみ"), "（", "）", "（", "漢字", "かんじ").toString())
        assertEquals("abd", stripper.removeTemplateTags(sb("a<ref name=x/>b<ref>c</ref>d"), "<ref", "</ref>").toString())
    }

    @Test
    fun classifiesText() {
        assertTrue(stripper.isAsciiLetter("a"))
        assertFalse(stripper.isAsciiLetter("1"))
        assertTrue(stripper.isKatakana("カタカナ"))
        assertFalse(stripper.isKatakana("かな"))
        assertTrue(stripper.isDigits("2026"))
        // An empty string counts as digits.
        assertTrue(stripper.isDigits(""))
        assertFalse(stripper.isDigits("12a"))
    }

}
