/*
 * Lists the three gesture phases: start, in progress, stop.
 */
package app.ui;

public enum GesturePhase {
    START, IN_PROGRESS, STOP
}
