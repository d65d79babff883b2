/*
 * Configuration error naming the missing property: the message is prefixed "Missing property", and
 * getProperty returns the bare name.
 */
package py.com.bbva.util.authorization.exception;

public class PropertyNotFoundException extends InvalidConfigurationException {

    private String property;

    public PropertyNotFoundException(String property) {
	super("Missing property " + property);
	this.property = property;

    }

    public String getProperty() {
	return property;
    }

}
