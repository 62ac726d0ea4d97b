/*
 * Opens or creates the app-private puzzle.db and narrows its file permissions. It checks the
 * puzzle table's columns with DbMonitor logging and runs each nonblank line of the boards.sql
 * asset as one statement. It then leaves the open database on the task, where TaskBody reads it
 * and CleanupBody closes it.
 */
package app.puzzle.task

import android.content.Context
import app.storage.DatabaseUtils
import app.util.DbMonitor

/**
 * 準備処理：データベースを開いて確認し、盤面データを読み込む
 */
class PreTaskBody(task: PuzzleTask) {

    init {
        val database = task.context.openOrCreateDatabase("puzzle.db", Context.MODE_PRIVATE, null)
        val monitor = DbMonitor()
        DatabaseUtils.restrictDatabaseFile(monitor, database)
        DatabaseUtils.verifyTable(monitor, database, "puzzle",
            "CREATE TABLE puzzle (id INTEGER PRIMARY KEY, size INTEGER, board TEXT)", "id,size,board", null)

        // INSERT OR REPLACE の文なので、何度読み込んでもよい
        task.context.assets.open("boards.sql").bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.forEach { database.execSQL(it) }
        }
        task.database = database
    }

}
