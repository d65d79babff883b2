package py.com.bbva.util.authorization.dto;

import java.util.Date;

public class AuthorizationGrantDTO {

    private String authorizationToken;
    private String accessToken;
    private ClientEndpointDTO clientEndoint;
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
    public ClientEndpointDTO getClientEndoint() {
	return clientEndoint;
    }

    public void setClientEndoint(ClientEndpointDTO clientEndoint) {
	this.clientEndoint = clientEndoint;
    }

    public Date getCreatedDate() {
	return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
	this.createdDate = createdDate;
    }
}
