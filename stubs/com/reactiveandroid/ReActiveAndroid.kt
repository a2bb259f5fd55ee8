// Stand-in for ReActiveAndroid: opens the app database over android.database.sqlite.
package com.reactiveandroid

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.reactiveandroid.annotation.Database

object ReActiveAndroid {
    internal lateinit var database: SQLiteDatabase
    private val tables = HashMap<Class<*>, TableInfo>()

    @JvmStatic
    fun init(context: Context, databaseClass: Class<*>) {
        val name = databaseClass.getAnnotation(Database::class.java)!!.name
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
        tables.clear()
    }

    // The table of a model class, created on its first use in the open database
    @JvmStatic
    fun table(type: Class<*>): TableInfo = tables.getOrPut(type) { TableInfo(type) }
}
