/*
 * Checked exception that carries only a caller-supplied message text.
 */
package py.com.bbva.util.authorization.exception;

public class InvalidGrantException extends Exception {

    public InvalidGrantException(String message) {
	super(message);
    }

}
