/*
 * Describes one registered pairing of a client with an endpoint and a redirect URI, carrying its
 * own enable flag beside the endpoint's. Grants refer to it by id.
 */
package py.com.bbva.util.authorization.dto;

public class ClientEndpointDTO {

    /**
     * This is the value stored in the grant tables' client_endpoint_id column.
     */
    private int id;
    private String clientId;
    private String redirectURI;
    private boolean openedURI;
    private EndpointDTO endpoint;
    /**
     * Separate from endpoint.isEnable(), so a pairing and its endpoint can be enabled or disabled
     * independently.
     */
    private boolean enable;

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public String getClientId() {
	return clientId;
    }

    public void setClientId(String clientId) {
	this.clientId = clientId;
    }

    /** Con openedURI, un patron de expresion regular; si no, la URI exacta */
    public String getRedirectURI() {
	return redirectURI;
    }

    public void setRedirectURI(String redirectURI) {
	this.redirectURI = redirectURI;
    }

    public boolean isOpenedURI() {
	return openedURI;
    }

    public void setOpenedURI(boolean openedURI) {
	this.openedURI = openedURI;
    }

    public EndpointDTO getEndpoint() {
	return endpoint;
    }

    public void setEndpoint(EndpointDTO endpoint) {
	this.endpoint = endpoint;
    }

    public boolean isEnable() {
	return enable;
    }

    public void setEnable(boolean enable) {
	this.enable = enable;
    }
}
