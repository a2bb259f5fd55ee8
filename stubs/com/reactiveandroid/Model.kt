// Stand-in for ReActiveAndroid's Model: one row of its class's @Table.
package com.reactiveandroid

abstract class Model {

    fun save() = ReActiveAndroid.table(javaClass).save(this)

    fun delete() = ReActiveAndroid.table(javaClass).delete(this)
}
