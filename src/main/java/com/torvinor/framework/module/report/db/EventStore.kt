/*
 * SQLite store of one events table whose rows hold a detail string under an autoincrement id. Ids
 * rise with each insert, so ordering by id gives the oldest rows first. init must run before any
 * other call, because every query goes through the helper it creates. The first database access
 * creates the table at schema version 1.
 */
package com.torvinor.framework.module.report.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * One SQLite table of stored events (encrypted strings), oldest first by id.
 */
open class EventStore(private val dbName: String) {

    /**
     * This stays unset until init. Calling count, insert, query or delete earlier throws
     * UninitializedPropertyAccessException.
     */
    @Volatile
    private lateinit var helper: SQLiteOpenHelper

    fun init(context: Context) {
        // The application context is used, so the helper does not keep an activity alive.
        helper = object : SQLiteOpenHelper(context.applicationContext, dbName, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, detail TEXT NOT NULL)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    /**
     * COUNT(*) always returns one row. The 0 fallback covers a cursor that has none.
     */
    fun count(): Int = helper.readableDatabase.rawQuery("SELECT COUNT(*) FROM events", null).use {
        if (it.moveToFirst()) it.getInt(0) else 0
    }

    fun insert(detail: String) {
        helper.writableDatabase.execSQL("INSERT INTO events (detail) VALUES (?)", arrayOf(detail))
    }

    /** The oldest [count] events. */
    fun queryCountEvents(count: Int): List<String> =
        helper.readableDatabase.rawQuery("SELECT detail FROM events ORDER BY id LIMIT ?", arrayOf(count.toString())).use {
            val list = ArrayList<String>()
            while (it.moveToNext()) list.add(it.getString(0))
            list
        }

    /**
     * This removes the count rows with the lowest ids. A count of 0 removes nothing. DELETE has no
     * ORDER BY or LIMIT of its own here, so the rows are chosen in a subquery.
     */
    fun deleteOldestEvents(count: Int) {
        helper.writableDatabase.execSQL(
            "DELETE FROM events WHERE id IN (SELECT id FROM events ORDER BY id LIMIT ?)",
            arrayOf(count)
        )
    }
}
