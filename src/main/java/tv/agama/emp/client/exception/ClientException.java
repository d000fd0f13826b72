/*
 * Declares a final checked exception that carries only a message, no cause.
 */
package tv.agama.emp.client.exception;

public final class ClientException extends Exception {
    
    public ClientException(String message) {
        super(message);
    }
}
