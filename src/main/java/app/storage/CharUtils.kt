/*
 * Tests whether a char is a Unicode space separator, as Character.isSpaceChar defines it.
 */
package app.storage

fun Char.isSpaceChar(): Boolean = Character.isSpaceChar(this)
