package com.zenbefen.android.lib_architecture.model

import org.json.JSONObject

/** One launch (splash) ad: its media, media type, link and display parameters. */
class Launch(val index: Int) {
    var url: String = ""
    var mtype: String = ""
    var link: String = ""
    var link_text: String = ""
    var param: Param? = null

    class Param(val is_over_all: String?, val is_over: String?, val time: String?)

    /** Fills this ad from its JSON object. */
    fun parse(json: String) {
        val obj = JSONObject(json)
        url = obj.optString("url")
        mtype = obj.optString("mtype")
        link = obj.optString("link")
        link_text = obj.optString("link_text")
        param = obj.optJSONObject("param")?.let {
            Param(it.text("is_over_all"), it.text("is_over"), it.text("time"))
        }
    }

    // Numbers come back as 3.0 after a pass through a Gson map; whole ones are read as 3.
    private fun JSONObject.text(key: String): String? = when (val value = opt(key)) {
        null, JSONObject.NULL -> null
        is Number -> if (value.toDouble() % 1 == 0.0) value.toLong().toString() else value.toString()
        else -> value.toString()
    }
}
