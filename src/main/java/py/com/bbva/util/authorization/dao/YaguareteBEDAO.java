/*
 * Base class for the data-access classes. It holds the shared Configuration and hands out JDBC
 * connections, either from a container DataSource found by its JNDI name or straight from
 * DriverManager with a user and password. Subclasses call getConnection once per operation and
 * must close what they receive; executeUpdate follows that pattern for writes.
 */
package py.com.bbva.util.authorization.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.bbva.util.authorization.Configuration;
import py.com.bbva.util.authorization.exception.DataBaseException;

public class YaguareteBEDAO {

    private static final Logger logger = LoggerFactory.getLogger(YaguareteBEDAO.class);

    protected Configuration configuration;

    public YaguareteBEDAO(Configuration configuration) {
	this.configuration = configuration;
    }

    /**
     * The switch is the exact string "true" from the configuration, so any other value, including
     * "TRUE", takes the DriverManager path.
     */
    protected Connection getConnection() throws SQLException {
	Connection conn = null;

	if (configuration.getDatasource().equals("true")) {
	    try {
		InitialContext ictx = new InitialContext();
		DataSource ds = (DataSource) ictx.lookup(configuration.getDatasourceName());
		conn = ds.getConnection();

	    } catch (Exception e) {
		throw new SQLException("Can't get connection to database", e);
	    }
	} else {
	    Properties connectionProps = new Properties();

	    connectionProps.put("user", configuration.getUserDB());
	    connectionProps.put("password", configuration.getPasswordDB());
	    conn = DriverManager.getConnection(configuration.getConnectionUrlDB(), connectionProps);
	}

	return conn;
    }

    /**
     * Ejecuta un insert, update o delete con los parametros en orden y devuelve la cantidad de
     * filas afectadas.
     */
    protected int executeUpdate(String sql, Object... params) throws DataBaseException {
	PreparedStatement stmt = null;
	Connection conn = null;
	try {
	    conn = this.getConnection();
	    stmt = conn.prepareStatement(sql);
	    // JDBC parameters are 1-based, so params[0] binds to the first placeholder.
	    for (int i = 0; i < params.length; i++) {
		stmt.setObject(i + 1, params[i]);
	    }
	    // The finally block still closes the statement and connection after this return. Close
	    // failures are only logged, so they never replace the result or the original error.
	    return stmt.executeUpdate();
	} catch (SQLException e) {
	    logger.error("Error al actualizar la base de datos: {}", e.getMessage());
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
