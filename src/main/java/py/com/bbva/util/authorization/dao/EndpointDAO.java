/*
 * Looks up endpoints in ct_endpoints either by name or by numeric id, both through one private
 * method that binds the single parameter with setObject. A found row becomes an EndpointDTO whose
 * enable flag is derived from the integer column. A missing row raises InvalidEndpointException,
 * and SQL errors become DataBaseException. Disabled endpoints are still returned, so checking
 * isEnable is the caller's job.
 */
package py.com.bbva.util.authorization.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.bbva.util.authorization.Configuration;
import py.com.bbva.util.authorization.dto.EndpointDTO;
import py.com.bbva.util.authorization.exception.DataBaseException;
import py.com.bbva.util.authorization.exception.InvalidEndpointException;

public class EndpointDAO extends YaguareteBEDAO {

    private static final Logger logger = LoggerFactory.getLogger(EndpointDAO.class);

    public EndpointDAO(Configuration configuration) {
	super(configuration);
    }

    public EndpointDTO getByName(String name) throws InvalidEndpointException, DataBaseException {
	return get("name = ?", name);
    }

    public EndpointDTO getById(int id) throws InvalidEndpointException, DataBaseException {
	// id is autoboxed to Integer and bound through setObject, so one private method serves both
	// the name and the id lookup.
	return get("id = ?", id);
    }

    /**
     * Busca el endpoint con la condicion dada. Sin fila se lanza InvalidEndpointException, haya
     * sido habilitado o no.
     */
    private EndpointDTO get(String condition, Object value) throws InvalidEndpointException, DataBaseException {
	// condition must hold exactly one placeholder, since only parameter 1 is set.
	String sql = "select id, name, enable from ct_endpoints where " + condition;

	PreparedStatement stmt = null;
	Connection conn = null;
	try {
	    conn = this.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setObject(1, value);
	    ResultSet rs = stmt.executeQuery();
	    if (!rs.next()) {
		// The logged value is the name or the id, whichever was searched.
		logger.warn("Endpoint {} no registrado", value);
		throw new InvalidEndpointException("Endpoint no registrado");
	    }
	    EndpointDTO endpoint = new EndpointDTO();
	    endpoint.setId(rs.getInt("id"));
	    endpoint.setName(rs.getString("name"));
	    // Igual que en ClientEndpointDAO: solo los valores positivos habilitan.
	    endpoint.setEnable(rs.getInt("enable") > 0);
	    return endpoint;
	} catch (SQLException e) {
	    logger.error("Error al obtener el endpoint: {}", e.getMessage());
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
