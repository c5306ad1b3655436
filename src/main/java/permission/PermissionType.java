package permission;

/** Permissions the app guides the user to grant. */
public enum PermissionType {
    notification
}
