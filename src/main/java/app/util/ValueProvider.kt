/*
 * Contract for any type that exposes an untyped flag property.
 */
package app.util

interface ValueProvider
{
    val flag: Any
}
