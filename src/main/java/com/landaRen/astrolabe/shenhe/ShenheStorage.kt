/*
 * Queues events in SQLite, one file per business id: saveData appends a row, queryData reads a
 * batch in upload order, delData removes the rows of a batch it is given, and fillWithStorage
 * trims the table.
 */
package com.landaren.astrolabe.shenhe

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Events waiting for upload, in a database per business; high priority ones are read first, then
 * the oldest.
 */
class ShenheStorage(context: Context, businessID: String, private val config: ShenHeConfig) :
    SQLiteOpenHelper(context, "shenhe_$businessID.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The AUTOINCREMENT id follows insertion order, so the queries use it as the age of a row.
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, priority INTEGER NOT NULL)")
    }

    /**
     * The schema is at version 1, so there is no migration step.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun saveData(event: DBEvent) {
        // The DBEvent id is not written; SQLite assigns a new row id.
        writableDatabase.insert("event", null, ContentValues().apply {
            put("content", event.content)
            put("priority", event.priority.value)
        })
    }

    fun queryData(size: Int): List<DBEvent> {
        val list = mutableListOf<DBEvent>()
        // Sorting by priority descending puts HIGH (1) before NORMAL (0), and the limit caps the
        // batch: size 20 over 50 rows returns 20.
        readableDatabase.query("event", arrayOf("_id", "content", "priority"), null, null, null, null,
            "priority DESC, _id ASC", size.toString()).use { c ->
            while (c.moveToNext()) {
                // Any stored value other than 1 reads back as NORMAL.
                val priority = if (c.getInt(2) == Priority.HIGH.value) Priority.HIGH else Priority.NORMAL
                list.add(DBEvent(c.getString(1), priority, c.getLong(0)))
            }
        }
        return list
    }

    fun delData(events: List<DBEvent>) {
        val db = writableDatabase
        // Runs one delete per event; an id that is no longer present deletes nothing.
        events.forEach { db.delete("event", "_id = ?", arrayOf(it.id.toString())) }
    }

    /** Keeps the table within MAX_ROWS rows, dropping the oldest normal ones first. */
    fun fillWithStorage() {
        val db = writableDatabase
        // With 1005 rows the subquery picks 5 rows, lowest priority and oldest first, and deletes
        // them; max(0, ...) keeps the limit from going negative below the cap.
        db.delete(
            "event",
            "_id IN (SELECT _id FROM event ORDER BY priority ASC, _id ASC LIMIT max(0, (SELECT count(*) FROM event) - ?))",
            arrayOf(MAX_ROWS.toString())
        )
    }

    companion object {
        private const val MAX_ROWS = 1000
    }
}
