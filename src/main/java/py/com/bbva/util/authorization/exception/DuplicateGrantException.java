/*
 * Checked exception that carries only a caller-supplied message text.
 */
package py.com.bbva.util.authorization.exception;

public class DuplicateGrantException extends Exception {

    public DuplicateGrantException(String message) {
	super(message);
    }

}
