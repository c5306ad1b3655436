/*
 * Push payload fields mapped by Gson; any key missing from the JSON stays null.
 */
package zenrodor

import com.google.gson.annotations.SerializedName

data class PayloadBean(
    @SerializedName("module_id")
    var moduleId: String? = null,
    @SerializedName("outlink")
    var outlink: String? = null,
    @SerializedName("id")
    var id: String? = null,
)
