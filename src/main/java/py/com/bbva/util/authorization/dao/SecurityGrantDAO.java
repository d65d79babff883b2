/*
 * Persists security grants in ct_security_grants: a security token tied to an access token, a
 * service code, a client endpoint id and a textual state. Reads go through one private get that
 * binds any number of string parameters in order, throws InvalidGrantException when no row
 * matches, and resolves client_endpoint_id through ClientEndpointDAO. save writes a new row with
 * the current time, updateState rewrites only the state column and uses the affected-row count to
 * detect an unknown token, and delete removes the row.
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
import py.com.bbva.util.authorization.dto.SecurityGrantDTO;
import py.com.bbva.util.authorization.exception.DataBaseException;
import py.com.bbva.util.authorization.exception.InvalidEndpointException;
import py.com.bbva.util.authorization.exception.InvalidGrantException;

public class SecurityGrantDAO extends YaguareteBEDAO {

    private static final Logger logger = LoggerFactory.getLogger(SecurityGrantDAO.class);

    /** Estados de un token de seguridad, guardados por su nombre */
    public enum SecurityGrantState {
	/**
	 * The constant names are the stored values, so renaming a constant changes what is written and
	 * what existing rows are compared against.
	 */
	GENERADO, VERIFICADO;

	/**
	 * Returns the same text as name(), for example GENERADO for the first constant.
	 */
	public String getState() {
	    return name();
	}
    }

    public SecurityGrantDAO(Configuration configuration) {
	super(configuration);
    }

    public SecurityGrantDTO getByAccessToken(String accessToken, String codeService)
	    throws InvalidGrantException, InvalidEndpointException, DataBaseException {
	// Both values are bound in this order: the access token to the first placeholder and the
	// service code to the second.
	return get("access_token = ? and code_service = ?", accessToken, codeService);
    }

    public SecurityGrantDTO getBySecurityToken(String securityToken)
	    throws InvalidGrantException, InvalidEndpointException, DataBaseException {
	return get("security_token = ?", securityToken);
    }

    /** Guarda el token de seguridad con la fecha y hora actual */
    public void save(String securityToken, String accessToken, String codeService, int clientEndpointId, String state)
	    throws DataBaseException {
	// clientEndpointId is bound as an int and state as plain text chosen by the caller; the
	// timestamp comes from this JVM's clock.
	executeUpdate("insert into ct_security_grants (security_token, access_token, code_service, client_endpoint_id, state, created_date) values (?, ?, ?, ?, ?, ?)",
		securityToken, accessToken, codeService, clientEndpointId, state, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Sin fila para ese token de seguridad se lanza InvalidGrantException.
     */
    public void updateState(String securityToken, String state) throws InvalidGrantException, DataBaseException {
	// executeUpdate returns the number of rows changed, so zero means the token was not found. The
	// new state is written as given and is not checked against SecurityGrantState.
	if (executeUpdate("update ct_security_grants set state = ? where security_token = ?", state, securityToken) == 0) {
	    logger.warn("Token de seguridad no encontrado para cambiar al estado {}", state);
	    throw new InvalidGrantException("Token de seguridad no encontrado");
	}
    }

    public void delete(String securityToken) throws DataBaseException {
	// Unlike updateState, a missing token is not an error here.
	executeUpdate("delete from ct_security_grants where security_token = ?", securityToken);
    }

    /**
     * Busca el token de seguridad con la condicion dada. Sin fila se lanza InvalidGrantException.
     */
    private SecurityGrantDTO get(String condition, String... values)
	    throws InvalidGrantException, InvalidEndpointException, DataBaseException {
	String sql = "select security_token, access_token, code_service, client_endpoint_id, state, created_date from ct_security_grants where "
		+ condition;

	PreparedStatement stmt = null;
	Connection conn = null;
	try {
	    conn = this.getConnection();
	    stmt = conn.prepareStatement(sql);
	    // JDBC parameters start at 1, so values[0] goes to placeholder 1; with ("acceso", "S1")
	    // 'acceso' is bound to access_token and 'S1' to code_service. The number of values must
	    // match the placeholders in condition.
	    for (int i = 0; i < values.length; i++) {
		stmt.setString(i + 1, values[i]);
	    }
	    ResultSet rs = stmt.executeQuery();
	    if (!rs.next()) {
		logger.warn("Token de seguridad no encontrado");
		throw new InvalidGrantException("Token de seguridad no encontrado");
	    }
	    SecurityGrantDTO securityGrant = new SecurityGrantDTO();
	    securityGrant.setSecurityToken(rs.getString("security_token"));
	    securityGrant.setAccessToken(rs.getString("access_token"));
	    securityGrant.setCodeService(rs.getString("code_service"));
	    securityGrant.setState(rs.getString("state"));
	    securityGrant.setCreatedDate(rs.getTimestamp("created_date"));
	    // As in AuthorizationGrantDAO, the endpoint lookup runs while this connection is still
	    // open.
	    ClientEndpointDAO clientEndpointDAO = new ClientEndpointDAO(configuration);
	    securityGrant.setClientEndpoint(clientEndpointDAO.getById(rs.getInt("client_endpoint_id")));
	    return securityGrant;
	} catch (SQLException e) {
	    logger.error("Error al obtener el token de seguridad: {}", e.getMessage());
	    throw new DataBaseException(e);
	} finally {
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
