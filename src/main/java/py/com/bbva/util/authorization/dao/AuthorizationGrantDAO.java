/*
 * Stores and reads authorization grants in ct_authorization_grants, each linking an authorization
 * token to the access token it was issued for and to a client endpoint row. Both lookups go
 * through find, which reads one row and turns client_endpoint_id into a full ClientEndpointDTO
 * with a nested ClientEndpointDAO query. checkForExistence reports a missing row as null, while
 * get turns it into InvalidGrantException. save stamps the row with the JVM clock, and delete
 * removes it by authorization token.
 */
package py.com.bbva.util.authorization.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.bbva.util.authorization.Configuration;
import py.com.bbva.util.authorization.dto.AuthorizationGrantDTO;
import py.com.bbva.util.authorization.dto.ClientEndpointDTO;
import py.com.bbva.util.authorization.exception.DataBaseException;
import py.com.bbva.util.authorization.exception.InvalidEndpointException;
import py.com.bbva.util.authorization.exception.InvalidGrantException;

public class AuthorizationGrantDAO extends YaguareteBEDAO {

    private static final Logger logger = LoggerFactory.getLogger(AuthorizationGrantDAO.class);

    public AuthorizationGrantDAO(Configuration configuration) {
	super(configuration);
    }

    /**
     * Devuelve el token de autorizacion generado para ese token de acceso, o null si no hay.
     */
    public AuthorizationGrantDTO checkForExistence(String accessToken) throws InvalidEndpointException, DataBaseException {
	// Returning null lets a caller check whether a grant already exists for the access token
	// without catching an exception.
	return find("access_token = ?", accessToken);
    }

    /**
     * Sin fila para ese token de autorizacion se lanza InvalidGrantException.
     */
    public AuthorizationGrantDTO get(String authorizationToken)
	    throws InvalidGrantException, InvalidEndpointException, DataBaseException {
	AuthorizationGrantDTO authorizationGrant = find("authorization_token = ?", authorizationToken);
	if (authorizationGrant == null) {
	    logger.warn("Token de autorizacion no encontrado");
	    throw new InvalidGrantException("Token de autorizacion no encontrado");
	}
	return authorizationGrant;
    }

    /** Guarda el token de autorizacion con la fecha y hora actual */
    public void save(String authorizationToken, String accessToken, ClientEndpointDTO clientEndpoint)
	    throws DataBaseException {
	// clientEndpoint must not be null, since only its id is stored; the timestamp comes from this
	// JVM's clock, not the database's.
	executeUpdate("insert into ct_authorization_grants (authorization_token, access_token, client_endpoint_id, created_date) values (?, ?, ?, ?)",
		authorizationToken, accessToken, clientEndpoint.getId(), new Timestamp(System.currentTimeMillis()));
    }

    public void delete(String authorizationToken) throws DataBaseException {
	// Deleting a token that has no row is not an error; the affected-row count is discarded.
	executeUpdate("delete from ct_authorization_grants where authorization_token = ?", authorizationToken);
    }

    /**
     * condition is a fixed fragment with one placeholder, bound to value as a string; only the
     * first matching row is read, and any further rows are ignored.
     */
    private AuthorizationGrantDTO find(String condition, String value) throws InvalidEndpointException, DataBaseException {
	String sql = "select authorization_token, access_token, client_endpoint_id, created_date from ct_authorization_grants where "
		+ condition;

	PreparedStatement stmt = null;
	Connection conn = null;
	try {
	    conn = this.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setString(1, value);
	    ResultSet rs = stmt.executeQuery();
	    if (!rs.next()) {
		return null;
	    }
	    AuthorizationGrantDTO authorizationGrant = new AuthorizationGrantDTO();
	    authorizationGrant.setAuthorizationToken(rs.getString("authorization_token"));
	    authorizationGrant.setAccessToken(rs.getString("access_token"));
	    authorizationGrant.setCreatedDate(rs.getTimestamp("created_date"));
	    // The nested lookup runs before this connection is closed in the finally block, and any
	    // InvalidEndpointException it throws passes straight to the caller.
	    ClientEndpointDAO clientEndpointDAO = new ClientEndpointDAO(configuration);
	    authorizationGrant.setClientEndpoint(clientEndpointDAO.getById(rs.getInt("client_endpoint_id")));
	    return authorizationGrant;
	} catch (SQLException e) {
	    logger.error("Error al obtener el token de autorizacion: {}", e.getMessage());
	    throw new DataBaseException(e);
	} finally {
	    // Statement and connection are closed in separate try blocks, so a failure closing the
	    // statement still lets the connection close; close errors are only logged.
	    if (stmt != null) {
		try {
		    stmt.close();
		} catch (SQLException e) {
		    logger.error("Error {}", e.getMessage());
		}
	    }
	    if (conn != null) {
		try {
		    conn.close();
		} catch (SQLException e) {
		    logger.error("Error: {}", e.getMessage());
		}
	    }
	}
    }
}
