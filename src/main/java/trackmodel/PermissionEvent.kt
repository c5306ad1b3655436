package trackmodel

/** A page was granted (or refused) a device permission; [webUrl] names what it asked for. */
data class PermissionEvent(val webUrl: String, val permission: Boolean)
