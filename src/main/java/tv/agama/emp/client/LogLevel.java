package tv.agama.emp.client;

/**
 * Custom log message level
 * 
 */
public enum LogLevel {
    /**
     * Declaration order sets ordinal() and compareTo(); reordering changes level comparisons.
     */
    FATAL, ERROR, WARNING, INFO, DEBUG, INTERNAL
}
