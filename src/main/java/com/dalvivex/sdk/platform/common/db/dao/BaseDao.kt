/*
 * Provides the shared database handle for DAOs and the upgrade step that migrates the account and
 * order tables. The companion hands out mDBUtils and falls back to a freshly created handle
 * whenever it is null. Creating that handle registers a listener for upgrades from any version
 * below 10. The listener first adds any columns the entity classes declare but the tables lack,
 * then, for databases older than 4, encrypts and re-saves each stored row. Both steps log their
 * failures instead of throwing.
 */
package com.dalvivex.sdk.platform.common.db.dao

import android.database.Cursor
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.table.Table
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.db.rule.SecurityRule
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder
import java.lang.reflect.Modifier
import java.util.ArrayList

open class BaseDao {
    companion object {
        var mDBUtils: DbUtils? = DB
            get() {
                return if (field == null) DB else field
            }
            set(value) {
                field = value
            }

        private val DB: DbUtils
            get() {
                val dbUtils = DbUtils.create(
                    ComboApplication.getContext(),
                    "mihoyo_account_os",
                    10,

                    DbUtils.DbUpgradeListener { dbUtils, oldVersion, newVersion ->
                        LogUtils.d("database upgrade from $oldVersion to $newVersion")
                        // Columns are added before rows are encrypted, so rows re-saved by
                        // encryptTables already find every mapped column in the table. An old
                        // version of 3 runs both steps, while 5 runs only this one.
                        if (oldVersion < 10) {
                            updateTables(dbUtils)
                        }

                        if (oldVersion < 4) { // encrypted fields
                            encryptTables(dbUtils)
                        }
                    }
                )
                return dbUtils
            }

        internal fun encryptTables(dbUtils: DbUtils) {
            encryptTable(dbUtils, AccountEntity::class.java)
            encryptTable(dbUtils, GoogleOrder::class.java)
        }

        private fun encryptTable(dbUtils: DbUtils, clazz: Class<*>) {
            if (dbUtils.tableIsExist(clazz)) {
                val itemList = dbUtils.findAll(clazz)
                if (itemList != null && itemList.isNotEmpty()) {
                    for (item in itemList) {
                        if (item is SecurityRule<*>) {
                            // Each row is handled on its own. A row whose encrypt or save throws
                            // is logged and deleted, and the loop goes on with the rest. Rows not
                            // implementing SecurityRule are left as they are, and a null or empty
                            // result does nothing.
                            try {
                                item.encrypt()
                                dbUtils.saveOrUpdate(item)
                            } catch (ex: Exception) {
                                LogUtils.d("encryptTable failed: clazz ${clazz}", ex)
                                dbUtils.delete(item)
                            }
                        }
                    }
                }
            }
        }

        internal fun updateTables(dbUtils: DbUtils) {
            updateTable(dbUtils, AccountEntity::class.java)
            updateTable(dbUtils, GoogleOrder::class.java)
        }

        @Suppress("unchecked")
        private fun updateTable(dbUtils: DbUtils, clazz: Class<*>) {
            try {
                if (!dbUtils.tableIsExist(clazz)) {
                    return
                }

                val tableName = Table.get(dbUtils, clazz).tableName
                LogUtils.d("BaseDao: Updating ${tableName}")

                // A select over all rows yields the column names from the cursor even when the
                // table has no rows.
                val sqlClear = "select * from $tableName"
                val newTableNameList = ArrayList<String>()
                val cursor: Cursor = dbUtils.execQuery(sqlClear)
                var col: Int = 0; val count = cursor.columnCount;
                while (col < count) {
                    LogUtils.i("BaseDao: find in table push_info column " + cursor.getColumnName(col))
                    val columnName = cursor.getColumnName(col)
                    newTableNameList.add(columnName)
                    col++
                };
                cursor.close()

                // add the columns the table is missing
                val fields = clazz.declaredFields
                for (field in fields) {
                    field.isAccessible = true

                    // Static and final fields, which include Kotlin val properties, get no column.
                    if (Modifier.isStatic(field.modifiers) || Modifier.isFinal(field.modifiers)) {
                        continue
                    }

                    // The column name is the field name unless a Column annotation gives a
                    // non-empty one.
                    var column = field.name
                    for (annotation in field.declaredAnnotations) {
                        if (annotation is Column) {
                            if (!TextUtils.isEmpty(annotation.column)) {
                                column = annotation.column
                            }
                            break
                        }
                    }

                    if (TextUtils.isEmpty(column)) {
                        continue
                    }

                    // 列名不存在时新加一列
                    if (!newTableNameList.contains(column)) {
                        val columnType = field.type
                        var type = ""
                        // Kotlin's Boolean, Int, Long, Float and Double classes here are the
                        // primitive types, so only primitive fields and String map to a type. Any
                        // other type leaves the type empty and no column is added. For example, a
                        // missing var uid: Long gives "alter table T add uid INTEGER".
                        type = when {
                            columnType == Boolean::class.java || columnType == Int::class.java || columnType == Long::class.java -> "INTEGER"
                            columnType == Float::class.java || columnType == Double::class.java -> "REAL"
                            columnType == String::class.java -> "TEXT"
                            else -> type
                        }

                        if (!TextUtils.isEmpty(type)) {
                            val sql = "alter table $tableName add $column $type "
                            dbUtils.execNonQuery(sql)
                            LogUtils.i("BaseDao: exec sql: $sql")
                        }
                    }
                }
            } catch (ex: Exception) {
                // Failures are logged and swallowed, so one table failing does not stop
                // updateTables from trying the next.
                LogUtils.d("BaseDao: updateTable failed with ${clazz}", ex)
            }
        }
    }
}
