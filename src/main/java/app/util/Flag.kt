/*
 * A named setting paired with a typed default value.
 */
package app.util

class Flag<T>(val name: String, val default: T)
