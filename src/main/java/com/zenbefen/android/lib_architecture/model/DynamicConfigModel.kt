package com.zenbefen.android.lib_architecture.model

/** The dynamic config: switches and values by key. */
class DynamicConfigModel : HashMap<String, Any?>()
