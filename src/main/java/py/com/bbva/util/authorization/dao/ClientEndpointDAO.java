/*
 * Reads rows of ct_clients_endpoints through JDBC and turns each one into a ClientEndpointDTO,
 * using connections from the parent class. getById fetches one row by key. get checks that a
 * client has a redirect URI registered for an endpoint and returns the matching row. Both open a
 * fresh connection per call and close the statement and connection in finally. Building each DTO
 * also asks an EndpointDAO, made with the same configuration, for the linked endpoint.
 */
package py.com.bbva.util.authorization.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.bbva.util.authorization.Configuration;
import py.com.bbva.util.authorization.dto.ClientEndpointDTO;
import py.com.bbva.util.authorization.exception.DataBaseException;
import py.com.bbva.util.authorization.exception.InvalidClientException;
import py.com.bbva.util.authorization.exception.InvalidEndpointException;
import py.com.bbva.util.authorization.exception.InvalidRedirectURIException;

public class ClientEndpointDAO extends YaguareteBEDAO {

    private static final Logger logger = LoggerFactory.getLogger(ClientEndpointDAO.class);

    public ClientEndpointDAO(Configuration configuration) {
	super(configuration);
    }

    /**
     * Returns null rather than throwing when no row has the given id. SQL failures are logged and
     * wrapped in DataBaseException.
     */
    public ClientEndpointDTO getById(int id) throws InvalidEndpointException, DataBaseException {
	ClientEndpointDTO clientEndpoint = null;

	String sql = "select id, client_id, redirect_uri, open_uri, endpoint_id, enable from ct_clients_endpoints where id = ?";

	PreparedStatement stmt = null;
	Connection conn = null;
	try {
	    conn = this.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setInt(1, id);
	    ResultSet rs = stmt.executeQuery();
	    if (rs.next()) {
		clientEndpoint = buildClientEndpointDTO(rs);
	    }
	} catch (SQLException e) {
	    logger.warn("ClientEndpoint {} no encontrado", id);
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

	return clientEndpoint;

    }

    public ClientEndpointDTO get(String clientId, String redirectURI, int endpointId)
	    throws InvalidClientException, InvalidRedirectURIException, InvalidEndpointException, DataBaseException {
	String sql = "select id, client_id, redirect_uri, open_uri, endpoint_id, enable from ct_clients_endpoints where client_id = ? and endpoint_id = ?";

	PreparedStatement stmt = null;
	Connection conn = null;
	try {
	    conn = this.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setString(1, clientId);
	    stmt.setInt(2, endpointId);
	    ResultSet rs = stmt.executeQuery();
	    // Counts the rows seen so that the two failure cases below can be told apart after the
	    // loop.
	    int rowCount = 0;
	    while (rs.next()) {
		rowCount++;
		ClientEndpointDTO clientEndpointRegistered = buildClientEndpointDTO(rs);
		if (clientEndpointRegistered.isOpenedURI()) {
		    if (Pattern.matches(clientEndpointRegistered.getRedirectURI(), redirectURI)) {
			return clientEndpointRegistered;
		    }
		} else {
		    if (clientEndpointRegistered.getRedirectURI().equals(redirectURI)) {
			return clientEndpointRegistered;
		    }
		}
	    }
	    // Rows existed but none matched, so the client is known for this endpoint and the redirect
	    // URI is what fails.
	    if (rowCount > 0) {
		logger.warn("URI de redireccion {} no registrada para cliente {} en el endpoint {}", redirectURI,
			clientId, endpointId);
		throw new InvalidRedirectURIException("URI de redireccion no registrada para ese cliente");
	    }

	    // No rows at all: the client has nothing registered for this endpoint.
	    logger.warn("Cliente {} no registra ninguna uri de redireccion para el endpoint {}", clientId,
		    endpointId);
	    throw new InvalidClientException("Cliente no registra URI de redireccion para ese endpoint");
	} catch (SQLException e) {
	    logger.error("Error al obtener el clientEndpoint: {}", e.getMessage());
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

    /**
     * Maps the current row. Any positive open_uri or enable value counts as true, and zero or
     * negative counts as false. Each call looks up the endpoint through a new EndpointDAO, so
     * scanning n rows makes n extra getById calls.
     */
    private ClientEndpointDTO buildClientEndpointDTO(ResultSet rs)
	    throws SQLException, InvalidEndpointException, DataBaseException {
	ClientEndpointDTO clientEndpoint = new ClientEndpointDTO();
	clientEndpoint.setId(rs.getInt("id"));
	clientEndpoint.setClientId(rs.getString("client_id"));
	clientEndpoint.setRedirectURI(rs.getString("redirect_uri"));
	int openURI = rs.getInt("open_uri");
	if (openURI > 0) {
	    clientEndpoint.setOpenedURI(true);
	} else {
	    clientEndpoint.setOpenedURI(false);
	}
	EndpointDAO endpointDAO = new EndpointDAO(configuration);
	clientEndpoint.setEndpoint(endpointDAO.getById(rs.getInt("endpoint_id")));
	if (rs.getInt("enable") > 0) {
	    clientEndpoint.setEnable(true);
	} else {
	    clientEndpoint.setEnable(false);
	}

	return clientEndpoint;
    }
}
