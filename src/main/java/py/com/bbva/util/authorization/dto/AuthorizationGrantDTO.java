/*
 * Holds one authorization grant row as read by AuthorizationGrantDAO, with the client endpoint
 * already resolved into its own object instead of an id.
 */
package py.com.bbva.util.authorization.dto;

import java.util.Date;

public class AuthorizationGrantDTO {

    private String authorizationToken;
    private String accessToken;
    private ClientEndpointDTO clientEndpoint;
    /**
     * Holds a java.sql.Timestamp when filled by AuthorizationGrantDAO, since Timestamp extends
     * Date.
     */
    private Date createdDate;

    public String getAuthorizationToken() {
	return authorizationToken;
    }

    public void setAuthorizationToken(String authorizationToken) {
	this.authorizationToken = authorizationToken;
    }

    public String getAccessToken() {
	return accessToken;
    }

    public void setAccessToken(String accessToken) {
	this.accessToken = accessToken;
    }

    /** Cliente y URI de redireccion para los que se genero el token */
    public ClientEndpointDTO getClientEndpoint() {
	return clientEndpoint;
    }

    public void setClientEndpoint(ClientEndpointDTO clientEndpoint) {
	this.clientEndpoint = clientEndpoint;
    }

    public Date getCreatedDate() {
	return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
	this.createdDate = createdDate;
    }
}
