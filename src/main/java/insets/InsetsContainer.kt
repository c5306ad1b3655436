package insets

/** The safe-area margins last taken from a view's window insets, in pixels. */
class InsetsContainer {
    var left = 0
    var top = 0
    var right = 0
    var bottom = 0
}
