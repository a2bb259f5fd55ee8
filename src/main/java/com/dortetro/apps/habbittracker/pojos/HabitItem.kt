/*
 * Persistent habit record mapped to the "habits" table of AppDatabase through ReactiveAndroid; it
 * is also Serializable, so a whole habit can be handed around as one object.
 */
package com.dortetro.apps.habbittracker.pojos

import com.dortetro.apps.habbittracker.db.AppDatabase
import com.reactiveandroid.Model
import com.reactiveandroid.annotation.Column
import com.reactiveandroid.annotation.PrimaryKey
import com.reactiveandroid.annotation.Table

import java.io.Serializable
import java.util.Date

@Table(name = "habits",database = AppDatabase::class)
class HabitItem : Model(), Serializable {

    @PrimaryKey
    var id: Long = 0

    var type: Int = 0

    var isExpanded: Boolean = false

    @Column(name = "title")
    var title: String = ""

    @Column(name = "schedule")
    var schedule: String = ""

    @Column(name = "notes")
    var notes: String = ""

    @Column(name = "icon")
    var icon: Int = -1

    @Column(name = "progress")
    var progress: Int = 0

    @Column(name = "target")
    var target: Int = 0

    @Column(name = "orderPosition")
    var orderPosition: Long = 0

    @Column(name = "reminderTime")
    var reminderTime: Date? = null

    @Column(name = "streaks")
    var streaks: Long = 0

    @Column(name = "bestStreaks")
    var bestStreaks: Long = 0

    @Column(name="cardColor")
    var cardColor:String=""

    /**
     * Integer flag rather than a Boolean, with -1 as the default value.
     */
    @Column(name = "isReminder")
    var isReminder:Int = -1

    @Column(name = "tags")
    var tags:String=""

    /**
     * Alarm id this habit is tied to, -1 by default; AlarmReceiver falls back to matching this
     * column when no AlarmItem row links a fired alarm to a habit.
     */
    @Column(name = "alarmId")
    var alarmId:Long=-1

    @Column(name = "dailyTarget")
    var dailyTarget:Int=1

    @Column(name = "storeDailyTarget")
    var storeDailyTarget:Int=1

    @Column(name = "dailyTime")
    var dailyTime:String=""

}
