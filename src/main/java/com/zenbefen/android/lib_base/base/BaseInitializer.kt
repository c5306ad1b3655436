package com.zenbefen.android.lib_base.base

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import androidx.startup.Initializer

/**
 * A startup initializer: preInitialize runs when androidx.startup creates it; initializeInternal
 * runs then too, unless it needs the user's privacy consent (then fd.ModuleRegistry runs it once
 * consent is given) or belongs to the main process only and this is another one.
 */
abstract class BaseInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        preInitialize(context)
        if (!needUserPrivacy()) {
            initialize(context)
        }
    }

    fun initialize(context: Context) {
        if (!onlyInitializeInMainProcess() || isMainProcess(context)) {
            initializeInternal(context)
        }
    }

    open fun preInitialize(context: Context) {}

    open fun initializeInternal(context: Context) {}

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf()

    open fun needUserPrivacy(): Boolean = false

    open fun onlyInitializeInMainProcess(): Boolean = false

    private fun isMainProcess(context: Context): Boolean {
        val name = if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()
        } else {
            val pid = Process.myPid()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        }
        return name == context.packageName
    }
}
