/*
 * Exercises AuthorizationUtils end to end against the H2 database from config/config.properties,
 * which is rebuilt before every test with two endpoints, two clients and five client endpoint
 * rows. The tests pin down the configuration checks, client validation, the one-use authorization
 * code exchange, the deterministic security token and the GENERADO/VERIFICADO life cycle of
 * security grants. Tokens are checked against the SHA-256 helper here. A few steps edit tables
 * directly to reach states the API does not expose.
 */
package py.com.bbva.util.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py.com.bbva.util.authorization.exception.DuplicateGrantException;
import py.com.bbva.util.authorization.exception.InvalidClientException;
import py.com.bbva.util.authorization.exception.InvalidConfigurationException;
import py.com.bbva.util.authorization.exception.InvalidEndpointException;
import py.com.bbva.util.authorization.exception.InvalidGrantException;
import py.com.bbva.util.authorization.exception.InvalidRedirectURIException;
import py.com.bbva.util.authorization.exception.PropertyNotFoundException;
import py.com.bbva.util.authorization.exception.UnauthorizedClientException;

public class AuthorizationUtilsTest {

    /**
     * Both URIs belong to client app on endpoint web, so a token issued for one can be presented
     * with the other.
     */
    static final String CALLBACK = "https://app.example/callback";
    static final String OTHER = "https://app.example/otra";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new test object for each test method, so every test gets its own instance.
     */
    private AuthorizationUtils utils = new AuthorizationUtils();

    /** Base H2 de config/config.properties, vacia y con los datos de las pruebas */
    static void createDatabase() throws Exception {
	// drop all objects empties the H2 database first, so every test starts from the same rows. The
	// tests expect the pattern row to accept URIs under /abierta/, and the movil endpoint and the
	// baja URI to be refused.
	execute("drop all objects", "runscript from 'src/main/sql/schema.sql'",
		"insert into ct_endpoints values (1, 'web', 1), (2, 'movil', 0)",
		"insert into ct_clients values ('app', 'secreto'), ('otro', 'clave')",
		"insert into ct_clients_endpoints values (1, 'app', '" + CALLBACK + "', 0, 1, 1),"
			+ " (2, 'app', '" + OTHER + "', 0, 1, 1), (3, 'app', 'https://app\\.example/abierta/.*', 1, 1, 1),"
			+ " (4, 'app', 'https://app.example/baja', 0, 1, 0), (5, 'otro', 'https://otro.example/', 0, 1, 1)");
    }

    /**
     * Produces the hex of the SHA-256 digest of the UTF-8 bytes, padded to 64 lowercase digits.
     * The positive BigInteger drops leading zero bytes, so without %064x a digest starting with
     * 0x00 would give only 62 digits.
     */
    static String sha256(String text) throws Exception {
	byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
	return String.format("%064x", new BigInteger(1, digest));
    }

    static Properties config() throws Exception {
	Properties config = new Properties();
	try (InputStream in = new FileInputStream("config/config.properties")) {
	    config.load(in);
	}
	return config;
    }

    private static void execute(String... sqls) throws Exception {
	// The user sa with an empty password is used here, not the db.user and db.password entries of
	// the file.
	try (Connection conn = DriverManager.getConnection(config().getProperty("db.connection.url"), "sa", "");
		Statement stmt = conn.createStatement()) {
	    for (String sql : sqls) {
		stmt.execute(sql);
	    }
	}
    }

    @Before
    public void setUp() throws Exception {
	// initialize finds config.properties through this property, so the property must be set before
	// the call.
	System.setProperty("jboss.server.config.dir", "config");
	createDatabase();
	utils.initialize(false);
    }

    @Test
    public void initializeNeedsFileAndEveryKey() throws Exception {
	// The temporary folder starts empty, so initialize fails on the missing file with a plain
	// InvalidConfigurationException.
	System.setProperty("jboss.server.config.dir", folder.getRoot().getPath());
	InvalidConfigurationException missingFile = assertThrows(InvalidConfigurationException.class,
		() -> utils.initialize(false));
	assertFalse(missingFile instanceof PropertyNotFoundException);

	try (FileWriter writer = new FileWriter(new File(folder.getRoot(), "config.properties"))) {
	    // The written file has every key shown except db.connection.url, and the test expects that
	    // name in the reported error.
	    writer.write("db.user=sa\ndb.password=\nauthorization.token.lifetime=1000\n");
	}
	PropertyNotFoundException missingKey = assertThrows(PropertyNotFoundException.class, () -> utils.initialize(false));
	assertEquals("db.connection.url", missingKey.getProperty());
    }

    @Test
    public void validateClientChecksEndpointClientAndRedirectURI() throws Exception {
	utils.validateClient("app", CALLBACK, "web");
	// This URI is accepted only through the pattern row, since no exact row holds it.
	utils.validateClient("app", "https://app.example/abierta/x", "web");

	// An unknown endpoint and a disabled one both end in InvalidEndpointException.
	assertThrows(InvalidEndpointException.class, () -> utils.validateClient("app", CALLBACK, "nada"));
	assertThrows(InvalidEndpointException.class, () -> utils.validateClient("app", CALLBACK, "movil"));
	assertThrows(InvalidClientException.class, () -> utils.validateClient("nadie", CALLBACK, "web"));
	assertThrows(InvalidRedirectURIException.class, () -> utils.validateClient("app", "https://mal.example/", "web"));
	// The baja row exists but is refused just like an unregistered URI.
	assertThrows(InvalidRedirectURIException.class, () -> utils.validateClient("app", "https://app.example/baja", "web"));
    }

    @Test
    public void authorizationTokenIsMadeOncePerAccessToken() throws Exception {
	// The code is the SHA-256 hex of the access token, so a second request for the same access
	// token fails even with another URI.
	assertEquals(sha256("acceso"), utils.getAuthorizationToken("acceso", "app", CALLBACK, "web"));
	assertThrows(DuplicateGrantException.class, () -> utils.getAuthorizationToken("acceso", "app", OTHER, "web"));
    }

    @Test
    public void accessTokenIsGivenBackOnce() throws Exception {
	String code = utils.getAuthorizationToken("acceso", "app", CALLBACK, "web");
	assertEquals("acceso", utils.getAccessToken("app", "secreto", code, CALLBACK, "web"));
	// The grant is removed by a successful exchange, so reusing the code fails.
	assertThrows(InvalidGrantException.class, () -> utils.getAccessToken("app", "secreto", code, CALLBACK, "web"));

	String open = utils.getAuthorizationToken("abierto", "app", "https://app.example/abierta/uno", "web");
	// With a pattern row, issue and exchange may use different URIs as long as both match the
	// pattern.
	assertEquals("abierto", utils.getAccessToken("app", "secreto", open, "https://app.example/abierta/dos", "web"));
    }

    @Test
    public void accessTokenChecksFailAndStillDeleteTheGrant() throws Exception {
	String code = utils.getAuthorizationToken("uno", "app", CALLBACK, "web");
	// A wrong secret fails, and the retry with the right secret shows the grant was deleted
	// anyway.
	assertThrows(InvalidClientException.class, () -> utils.getAccessToken("app", "mal", code, CALLBACK, "web"));
	assertThrows(InvalidGrantException.class, () -> utils.getAccessToken("app", "secreto", code, CALLBACK, "web"));

	String other = utils.getAuthorizationToken("dos", "app", CALLBACK, "web");
	// Client otro cannot redeem a code issued to app.
	assertThrows(UnauthorizedClientException.class,
		() -> utils.getAccessToken("otro", "clave", other, "https://otro.example/", "web"));

	String moved = utils.getAuthorizationToken("tres", "app", CALLBACK, "web");
	// OTHER is a valid app URI, but not the one the code was issued for.
	assertThrows(InvalidGrantException.class, () -> utils.getAccessToken("app", "secreto", moved, OTHER, "web"));

	String old = utils.getAuthorizationToken("cuatro", "app", CALLBACK, "web");
	// Ages every grant by ten minutes so the code counts as expired; this relies on the lifetime
	// in config/config.properties being shorter than that.
	execute("update ct_authorization_grants set created_date = dateadd(minute, -10, current_timestamp)");
	assertThrows(InvalidGrantException.class, () -> utils.getAccessToken("app", "secreto", old, CALLBACK, "web"));
    }

    @Test
    public void securityTokenIsKeptUntilVerified() throws Exception {
	String token = utils.getSecurityToken("app", "secreto", "acceso", "S1", CALLBACK, "web");
	// The security token is the hash of access token, service code and redirect URI joined without
	// separators, so repeating the request returns the same token.
	assertEquals(sha256("accesoS1" + CALLBACK), token);
	assertEquals(token, utils.getSecurityToken("app", "secreto", "acceso", "S1", CALLBACK, "web"));

	utils.changeSecurityGrantState(token, "VERIFICADO");
	assertEquals(token, utils.getSecurityToken("app", "secreto", "acceso", "S1", CALLBACK, "web"));
	// Asking again after verification puts the grant back in GENERADO.
	assertEquals("GENERADO", utils.getSecurityGrant(token).getState());
    }

    @Test
    public void securityGrantIsGivenOnlyWhileGenerated() throws Exception {
	String token = utils.getSecurityToken("app", "secreto", "acceso", "S1", CALLBACK, "web");
	// While the grant is in GENERADO, it can be read back with its service code.
	assertEquals("S1", utils.getSecurityGrant(token).getCodeService());

	utils.changeSecurityGrantState(token, "VERIFICADO");
	// Once VERIFICADO, getSecurityGrant refuses the token, and an unknown token cannot change
	// state.
	assertThrows(InvalidGrantException.class, () -> utils.getSecurityGrant(token));
	assertThrows(InvalidGrantException.class, () -> utils.changeSecurityGrantState("nada", "VERIFICADO"));
    }

    @Test
    public void securityGrantIsConsumedOnce() throws Exception {
	String token = utils.getSecurityToken("app", "secreto", "acceso", "S1", CALLBACK, "web");
	// Consuming before verification fails and also leaves the grant unreadable afterwards.
	assertThrows(InvalidGrantException.class, () -> utils.consumeSecurityGrant("acceso", "S1"));
	assertThrows(InvalidGrantException.class, () -> utils.getSecurityGrant(token));

	// Issuing again recreates the grant with the same token, which is then verified and can be
	// consumed once.
	utils.getSecurityToken("app", "secreto", "acceso", "S1", CALLBACK, "web");
	utils.changeSecurityGrantState(token, "VERIFICADO");
	assertEquals(token, utils.consumeSecurityGrant("acceso", "S1").getSecurityToken());
	assertThrows(InvalidGrantException.class, () -> utils.consumeSecurityGrant("acceso", "S1"));
    }
}
