package app.util

import android.util.Log

// Writes the database checks' messages to android.util.Log, at warning or error level.
class DbMonitor
{
    val warning = Level(Log.WARN)
    val error = Level(Log.ERROR)

    // Every level logs under the tag DbMonitor, which the tests filter on.
    class Level(private val priority: Int)
    {
        fun logMessage(message: String)
        {
            Log.println(priority, "DbMonitor", message)
        }

        fun logWithArg(message: String, arg: Any?)
        {
            logMessage("$message: $arg")
        }

        fun logWithArgs(message: String, arg1: Any?, arg2: Any?)
        {
            // Prints the message, then both args: "extra: t, old".
            logMessage("$message: $arg1, $arg2")
        }
    }
}
