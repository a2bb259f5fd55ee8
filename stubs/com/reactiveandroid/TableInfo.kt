// Stand-in for ReActiveAndroid's table mapping: a @Table class's @Column and @PrimaryKey fields as SQLite columns.
package com.reactiveandroid

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.reactiveandroid.annotation.Column
import com.reactiveandroid.annotation.PrimaryKey
import com.reactiveandroid.annotation.Table
import java.lang.reflect.Field
import java.util.Date

class TableInfo(private val type: Class<*>) {
    private val database = ReActiveAndroid.database
    private val name = type.getAnnotation(Table::class.java)!!.name
    private val columns = LinkedHashMap<String, Field>()
    private val keyColumn: String
    private val key: Field

    init {
        var keyColumn: String? = null
        for (field in type.declaredFields) {
            val isKey = field.isAnnotationPresent(PrimaryKey::class.java)
            val column = field.getAnnotation(Column::class.java)?.name ?: if (isKey) field.name else continue
            field.isAccessible = true
            columns[column] = field
            if (isKey) keyColumn = column
        }
        this.keyColumn = keyColumn!!
        key = columns[this.keyColumn]!!
        val definitions = columns.map { (column, field) ->
            column + when {
                field == key -> " INTEGER PRIMARY KEY"
                field.type == String::class.java -> " TEXT"
                else -> " INTEGER"
            }
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS $name (${definitions.joinToString()})")
    }

    // Inserts the row, or replaces the one with the same key; a new row's key goes back into the model
    fun save(model: Model) {
        val values = ContentValues()
        for ((column, field) in columns) {
            when (val value = field.get(model)) {
                is String -> values.put(column, value)
                is Int -> values.put(column, value)
                is Long -> values.put(column, value)
                is Boolean -> values.put(column, value)
                is Date -> values.put(column, value.time)
                else -> values.putNull(column)
            }
        }
        if ((key.get(model) as Number).toLong() == 0L) values.remove(keyColumn)
        val id = database.insertWithOnConflict(name, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        if (key.type == Long::class.javaPrimitiveType) key.setLong(model, id) else key.setInt(model, id.toInt())
    }

    fun delete(model: Model) {
        database.delete(name, "$keyColumn=${key.get(model)}", null)
    }

    fun delete(where: String?) {
        database.delete(name, where, null)
    }

    fun <T> select(where: String?, orderBy: String?): ArrayList<T> {
        val list = ArrayList<T>()
        database.query(name, null, where, null, null, null, orderBy).use { cursor ->
            while (cursor.moveToNext()) {
                val model = type.getDeclaredConstructor().newInstance()
                for ((column, field) in columns) {
                    val i = cursor.getColumnIndexOrThrow(column)
                    field.set(model, when (field.type) {
                        String::class.java -> cursor.getString(i)
                        Int::class.javaPrimitiveType -> cursor.getInt(i)
                        Long::class.javaPrimitiveType -> cursor.getLong(i)
                        Boolean::class.javaPrimitiveType -> cursor.getInt(i) != 0
                        else -> if (cursor.isNull(i)) null else Date(cursor.getLong(i))
                    })
                }
                @Suppress("UNCHECKED_CAST")
                list.add(model as T)
            }
        }
        return list
    }
}
