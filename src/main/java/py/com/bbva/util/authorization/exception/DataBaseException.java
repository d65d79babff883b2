/*
 * Checked wrapper for database failures that keeps the underlying cause.
 */
package py.com.bbva.util.authorization.exception;

public class DataBaseException extends Exception {

    public DataBaseException(Throwable cause) {
	super(cause);
    }

}
