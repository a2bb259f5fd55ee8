/*
 * Persistent per-habit month entry in the "months" table, linked to its habit by the habit's id.
 */
package com.dortetro.apps.habbittracker.pojos

import com.dortetro.apps.habbittracker.db.AppDatabase
import com.reactiveandroid.Model
import com.reactiveandroid.annotation.Column
import com.reactiveandroid.annotation.PrimaryKey
import com.reactiveandroid.annotation.Table

import java.io.Serializable

@Table(name = "months",database = AppDatabase::class)
class MonthItem:Model(), Serializable {
    @PrimaryKey
    var id:Long = 0

    @Column(name = "date")
    var date: String = ""

    @Column(name = "monthName")
    var monthName: String = ""

    /**
     * Stored under the column name "itemId", so query strings must use that name rather than the
     * property name.
     */
    @Column(name = "itemId")
    var habitItemId: Long= 0

    @Column(name="isAdded")
    var isAdded:Int=0

}
