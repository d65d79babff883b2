/*
 * Holds one security grant row as read by SecurityGrantDAO: the security token, the access token
 * and service code it was issued for, the resolved client endpoint, its state and its creation
 * time.
 */
package py.com.bbva.util.authorization.dto;

import java.util.Date;

public class SecurityGrantDTO {

    private String securityToken;
    private String accessToken;
    private String codeService;
    private ClientEndpointDTO clientEndpoint;
    /**
     * Kept as plain text rather than the enum, so any value written through updateState comes back
     * unchanged.
     */
    private String state;
    /**
     * Holds a java.sql.Timestamp when filled by SecurityGrantDAO.
     */
    private Date createdDate;

    public String getSecurityToken() {
	return securityToken;
    }

    public void setSecurityToken(String securityToken) {
	this.securityToken = securityToken;
    }

    public String getAccessToken() {
	return accessToken;
    }

    public void setAccessToken(String accessToken) {
	this.accessToken = accessToken;
    }

    public String getCodeService() {
	return codeService;
    }

    public void setCodeService(String codeService) {
	this.codeService = codeService;
    }

    public ClientEndpointDTO getClientEndpoint() {
	return clientEndpoint;
    }

    public void setClientEndpoint(ClientEndpointDTO clientEndpoint) {
	this.clientEndpoint = clientEndpoint;
    }

    /** GENERADO o VERIFICADO, ver SecurityGrantDAO.SecurityGrantState */
    public String getState() {
	return state;
    }

    public void setState(String state) {
	this.state = state;
    }

    public Date getCreatedDate() {
	return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
	this.createdDate = createdDate;
    }
}
