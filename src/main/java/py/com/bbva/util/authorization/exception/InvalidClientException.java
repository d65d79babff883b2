/*
 * Checked exception that ClientEndpointDAO.get throws when no row matches the client and endpoint.
 */
package py.com.bbva.util.authorization.exception;

public class InvalidClientException extends Exception {

    public InvalidClientException(String message) {
	super(message);
    }

}
