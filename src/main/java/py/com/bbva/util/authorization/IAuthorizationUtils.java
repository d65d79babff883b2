/*
 * Defines the token flow. A caller initializes once, trades an access token for a single-use
 * authorization token, and exchanges that back for the access token. It can also obtain a security
 * token for an access token and service code, then check, change or consume that token's state.
 * The implementation builds its grant DAO in initialize, so the token methods depend on that call
 * coming first.
 */
package py.com.bbva.util.authorization;

import py.com.bbva.util.authorization.dto.SecurityGrantDTO;
import py.com.bbva.util.authorization.exception.DataBaseException;
import py.com.bbva.util.authorization.exception.DuplicateGrantException;
import py.com.bbva.util.authorization.exception.InvalidClientException;
import py.com.bbva.util.authorization.exception.InvalidConfigurationException;
import py.com.bbva.util.authorization.exception.InvalidEndpointException;
import py.com.bbva.util.authorization.exception.InvalidGrantException;
import py.com.bbva.util.authorization.exception.InvalidRedirectURIException;
import py.com.bbva.util.authorization.exception.UnauthorizedClientException;

public interface IAuthorizationUtils {

	public abstract void initialize(boolean dataSource)
			throws InvalidConfigurationException;

	public abstract String getAuthorizationToken(String accessToken,
			String clientId, String redirectURI, String endpoint)
			throws InvalidClientException, InvalidRedirectURIException,
			InvalidEndpointException, DataBaseException,
			DuplicateGrantException;

	/**
	 * The implementation deletes the authorization token in a finally block, so a token works only
	 * once, even when validation fails.
	 */
	public abstract String getAccessToken(String clientId,
			String clientSecret, String authorizationToken, String redirectURI,
			String endpoint) throws UnauthorizedClientException,
			InvalidClientException, InvalidGrantException,
			InvalidEndpointException, DataBaseException,
			InvalidRedirectURIException;

	/**
	 * An existing grant in GENERADO state is reused. Otherwise a new token is hashed from access
	 * token, service code and redirect URI.
	 */
	public abstract String getSecurityToken(String clientId,
			String clientSecret, String accessToken, String codeService,
			String redirectURI, String endpoint)
			throws InvalidEndpointException, InvalidClientException,
			InvalidRedirectURIException, DataBaseException;

	public abstract void validateClient(String clientId, String redirectURI,
			String endpoint) throws InvalidEndpointException,
			InvalidClientException, InvalidRedirectURIException,
			DataBaseException;

	public abstract SecurityGrantDTO getSecurityGrant(String securityToken)
			throws DataBaseException, InvalidEndpointException,
			InvalidGrantException;

	/**
	 * getSecurityGrant accepts only GENERADO and consumeSecurityGrant requires VERIFICADO. This
	 * method passes the state string to the DAO unchecked.
	 */
	public abstract void changeSecurityGrantState(String securityToken,
			String state) throws DataBaseException, InvalidEndpointException,
			InvalidGrantException;

	/**
	 * The grant is deleted before its state is checked, so a single call removes it whatever its
	 * state.
	 */
	public abstract SecurityGrantDTO consumeSecurityGrant(String accessToken,
			String codeService) throws DataBaseException,
			InvalidEndpointException, InvalidGrantException;

}
