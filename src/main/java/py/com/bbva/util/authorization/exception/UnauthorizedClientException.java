/*
 * Checked exception that carries only a message, with no cause attached.
 */
package py.com.bbva.util.authorization.exception;

public class UnauthorizedClientException extends Exception {

    public UnauthorizedClientException(String message) {
	super(message);
    }

}
