/*
 * Reads one client from ct_clients by client_id and returns its id and stored secret. An unknown
 * id becomes InvalidClientException, and any SQLException is logged and wrapped in
 * DataBaseException. The statement and connection are closed in finally whether the lookup
 * succeeds or fails.
 */
package py.com.bbva.util.authorization.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.bbva.util.authorization.Configuration;
import py.com.bbva.util.authorization.dto.ClientDTO;
import py.com.bbva.util.authorization.exception.DataBaseException;
import py.com.bbva.util.authorization.exception.InvalidClientException;

public class ClientDAO extends YaguareteBEDAO {

    private static final Logger logger = LoggerFactory.getLogger(ClientDAO.class);

    public ClientDAO(Configuration configuration) {
	super(configuration);
    }

    /**
     * Sin fila para ese clientId se lanza InvalidClientException.
     */
    public ClientDTO get(String clientId) throws InvalidClientException, DataBaseException {
	String sql = "select client_id, secret from ct_clients where client_id = ?";

	PreparedStatement stmt = null;
	Connection conn = null;
	try {
	    conn = this.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setString(1, clientId);
	    ResultSet rs = stmt.executeQuery();
	    if (!rs.next()) {
		logger.warn("Cliente {} no registrado", clientId);
		throw new InvalidClientException("Cliente no registrado");
	    }
	    ClientDTO client = new ClientDTO();
	    client.setClientId(rs.getString("client_id"));
	    // The secret is returned as stored; comparing it with what a client presents is left to
	    // the caller.
	    client.setSecret(rs.getString("secret"));
	    return client;
	} catch (SQLException e) {
	    logger.error("Error al obtener el cliente: {}", e.getMessage());
	    throw new DataBaseException(e);
	} finally {
	    // Close failures are logged and swallowed, so they never replace the result or the
	    // exception already on its way out.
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
