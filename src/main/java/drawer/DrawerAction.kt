package drawer

/** What to do with a drawer of the home pager. */
enum class DrawerAction {
    LEFT_CLOSE,
    RIGHT_CLOSE
}
