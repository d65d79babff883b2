package py.com.bbva.util.authorization.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import py.com.bbva.util.authorization.Configuration;

public class YaguareteBEDAO {

    protected Configuration configuration;

    public YaguareteBEDAO(Configuration configuration) {
	this.configuration = configuration;
    }

    /**
     * The datasource setting must be exactly "true" to use the JNDI name. Any other value connects
     * through DriverManager with the configured URL, user and password. The caller closes the
     * connection.
     */
    protected Connection getConnection() throws SQLException {
	Connection conn = null;

	if (configuration.getDatasource().equals("true")) {
	    try {
		InitialContext ictx = new InitialContext();
		DataSource ds = (DataSource) ictx.lookup(configuration.getDatasourceName());
		conn = ds.getConnection();

	    } catch (Exception e) {
		// Lookup, cast and pool failures are rewrapped so callers handle only SQLException.
		throw new SQLException(String.format("Can't get connection to database"), e);
	    }
	} else {
	    Properties connectionProps = new Properties();

	    connectionProps.put("user", configuration.getUserDB());
	    connectionProps.put("password", configuration.getPasswordDB());
	    conn = DriverManager.getConnection(configuration.getConnectionUrlDB(), connectionProps);
	}

	return conn;
    }
}
