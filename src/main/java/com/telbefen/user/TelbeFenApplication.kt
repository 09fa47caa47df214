package com.telbefen.user

import android.app.Application

class TelbeFenApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private var instance: TelbeFenApplication? = null

        // Null until the application has been created.
        fun getInstances(): TelbeFenApplication? = instance
    }
}
