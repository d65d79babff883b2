package py.com.bbva.util.authorization.exception;

/**
 * Checked exception for a missing or unreadable configuration file or property.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
	super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
	super(message, cause);
    }

}
