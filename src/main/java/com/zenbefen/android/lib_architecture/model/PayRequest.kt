package com.zenbefen.android.lib_architecture.model

/** A payment asked for by a page: its result comes on the bus under [time]; [params] is the page's order. */
data class PayRequest(val time: String, val params: String)
