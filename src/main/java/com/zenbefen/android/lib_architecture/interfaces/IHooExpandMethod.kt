package com.zenbefen.android.lib_architecture.interfaces

import com.zenbefen.android.lib_architecture.framework.HooAidlCallback

/** The app's handler of the mini-program container's expand-method calls. */
interface IHooExpandMethod {
    fun dispatchExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback)
}
