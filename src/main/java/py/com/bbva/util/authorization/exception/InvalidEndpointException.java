/*
 * Checked exception carrying only a message, declared by the ClientEndpointDAO lookups.
 */
package py.com.bbva.util.authorization.exception;

public class InvalidEndpointException extends Exception {

    public InvalidEndpointException(String message) {
	super(message);
    }

}
