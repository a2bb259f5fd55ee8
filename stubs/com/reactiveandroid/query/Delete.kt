// Stand-in for ReActiveAndroid's Delete query.
package com.reactiveandroid.query

import com.reactiveandroid.Model
import com.reactiveandroid.ReActiveAndroid

object Delete {

    fun from(type: Class<out Model>) = From(type)

    class From(private val type: Class<out Model>) {
        private var where: String? = null

        fun where(where: String) = apply { this.where = where }

        fun execute() = ReActiveAndroid.table(type).delete(where)
    }
}
