/*
 * Lists the shutdown reasons, from a normal shutdown through reboot to abnormal termination.
 */
package tv.agama.emp.client;

public enum ShutdownReason {
    NORMAL_SHUTDOWN, REBOOT, HARD_STANDBY, RESTART, ABNORMAL_TERMINATION
}
