package com.zenbefen.android.lib_architecture.base

import android.app.Activity
import android.os.Bundle
import scheme.SchemeOpener

/** The target of a home-screen shortcut: opens its "outlink" in the app, then closes. */
class ShortcutRouteActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("outlink")?.let { SchemeOpener.open(it, this) }
        finish()
    }
}
