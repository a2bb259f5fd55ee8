package com.dortetro.apps.habbittracker.db

import com.reactiveandroid.annotation.Database

@Database(name = "AppDatabase", version = 1)
class AppDatabase
