package app.floating.enums

/** Where a floating window shows. */
enum class ShowMode {
    /** Only over the activity it was created on; the tracker leaves it alone. */
    CURRENT_ACTIVITY,

    /** Over the app while it is in the foreground, hidden in the background. */
    FOREGROUND,

    /** Only while the app is in the background. */
    BACKGROUND,

    /** In the foreground and the background. */
    ALL_TIME
}
