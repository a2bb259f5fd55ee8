package com.dortetro.apps.habbittracker.pojos

import com.dortetro.apps.habbittracker.db.AppDatabase
import com.reactiveandroid.Model
import com.reactiveandroid.annotation.Column
import com.reactiveandroid.annotation.PrimaryKey
import com.reactiveandroid.annotation.Table

// Links an alarm of the alarm engine to its habit
@Table(name = "alarms", database = AppDatabase::class)
class AlarmItem : Model() {
    @PrimaryKey
    var id: Long = 0

    /**
     * One habit may own several rows, for example one per specific date.
     */
    @Column(name = "alarmId")
    var alarmId: Int = 0

    @Column(name = "habitId")
    var habitId: Long = 0
}
