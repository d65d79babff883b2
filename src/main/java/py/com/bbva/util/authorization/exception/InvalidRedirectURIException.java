/*
 * Thrown by ClientEndpointDAO.get when none of the client's registered redirect URIs match.
 */
package py.com.bbva.util.authorization.exception;

public class InvalidRedirectURIException extends Exception {
    public InvalidRedirectURIException(String message) {
	super(message);
    }
}
