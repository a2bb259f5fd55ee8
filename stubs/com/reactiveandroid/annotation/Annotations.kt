// Stand-in for ReActiveAndroid's annotations.
package com.reactiveandroid.annotation

import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
annotation class Database(val name: String, val version: Int)

@Target(AnnotationTarget.CLASS)
annotation class Table(val name: String, val database: KClass<*>)

@Target(AnnotationTarget.FIELD)
annotation class Column(val name: String)

@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
