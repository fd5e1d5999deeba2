/*
 * A two-valued state that is either GRANTED or DENIED.
 */
package app.permission;

public enum PermissionState {
  GRANTED,

  DENIED
}
