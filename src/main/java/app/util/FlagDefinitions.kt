/*
 * Declares the long flag whose default ClientFlags and ServerFlags start from.
 */
package app.util

object FlagDefinitions
{
    val longFlag = Flag("long_flag", 0L)
}
