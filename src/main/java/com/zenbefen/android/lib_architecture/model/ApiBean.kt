package com.zenbefen.android.lib_architecture.model

/** One API slot of a BaseApiConfig. */
class ApiBean
