/*
 * Runs the whole token flow once against the database named in config.properties. It first creates
 * the schema with H2's runscript and registers one endpoint, one client and one client endpoint,
 * then calls the library in order. The authorization token is exchanged for the access token, and
 * a security token is issued for service PAGO and read back. That grant is then marked VERIFICADO
 * and finally consumed by access token and service.
 */
package py.com.bbva.util.authorization;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import py.com.bbva.util.authorization.dto.SecurityGrantDTO;

/**
 * Ejemplo: la aplicacion del servidor crea las tablas y registra un cliente, luego usa la libreria.
 * Se ejecuta con -Djboss.server.config.dir=config.
 */
public class AuthorizationExample {

    public static void main(String[] args) throws Exception {
	String redirectURI = "https://app.example/callback";

	Properties config = new Properties();
	// The library reads the same directory, so this property must point to the folder holding
	// config.properties.
	try (InputStream in = new FileInputStream(System.getProperty("jboss.server.config.dir") + "/config.properties")) {
	    config.load(in);
	}
	try (Connection conn = DriverManager.getConnection(config.getProperty("db.connection.url"),
		config.getProperty("db.user"), config.getProperty("db.password"));
		Statement stmt = conn.createStatement()) {
	    // runscript is an H2 command, so this example needs an H2 connection URL.
	    stmt.execute("runscript from 'src/main/sql/schema.sql'");
	    stmt.execute("insert into ct_endpoints values (1, 'web', 1)");
	    stmt.execute("insert into ct_clients values ('app', 'secreto')");
	    stmt.execute("insert into ct_clients_endpoints values (1, 'app', '" + redirectURI + "', 0, 1, 1)");
	}

	IAuthorizationUtils utils = new AuthorizationUtils();
	// false selects connections built from the properties file; DataSourceTest passes true to use
	// a JNDI data source instead.
	utils.initialize(false);

	String authorizationToken = utils.getAuthorizationToken("token-de-acceso", "app", redirectURI, "web");
	System.out.println("getAuthorizationToken: " + authorizationToken);
	// The same client, redirect URI and endpoint used to obtain the authorization token are
	// presented again here.
	String accessToken = utils.getAccessToken("app", "secreto", authorizationToken, redirectURI, "web");
	System.out.println("getAccessToken: " + accessToken);
	String securityToken = utils.getSecurityToken("app", "secreto", accessToken, "PAGO", redirectURI, "web");
	System.out.println("getSecurityToken: " + securityToken);
	SecurityGrantDTO grant = utils.getSecurityGrant(securityToken);
	System.out.println("getSecurityGrant: " + grant.getCodeService() + " " + grant.getState());
	// The state change must come before consumeSecurityGrant, because the tests expect consuming a
	// grant still in GENERADO to fail.
	utils.changeSecurityGrantState(securityToken, "VERIFICADO");
	System.out.println("changeSecurityGrantState: VERIFICADO");
	grant = utils.consumeSecurityGrant(accessToken, "PAGO");
	System.out.println("consumeSecurityGrant: " + grant.getSecurityToken() + " " + grant.getState());
    }
}
