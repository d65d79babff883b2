/*
 * Carries a client's id and stored secret as read from ct_clients by ClientDAO, with no checks of
 * its own.
 */
package py.com.bbva.util.authorization.dto;

public class ClientDTO {

    private String clientId;
    private String secret;

    public String getClientId() {
	return clientId;
    }

    public void setClientId(String clientId) {
	this.clientId = clientId;
    }

    public String getSecret() {
	return secret;
    }

    public void setSecret(String secret) {
	this.secret = secret;
    }
}
