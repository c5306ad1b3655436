/*
 * Declares a settings type that has no fields and no methods.
 */
package app.settings;

public class MeshOptions {
}
