/*
 * Wire sends these by constant name, so renaming one changes the frames.
 */
package proto;

public enum ConnectionRequestType {
    LOGIN, PING, SEND_EMAIL, WRITE_FILE, GET_PROJECTS
}
