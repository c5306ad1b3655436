package zenrodor

import e9.c_2

/**
 * Every field is nullable and defaults to null.
 */
data class PayloadBean(
    @c_2("module_id")
    var moduleId: String? = null,
    @c_2("outlink")
    var outlink: String? = null,
    @c_2("id")
    var id: String? = null,
)
