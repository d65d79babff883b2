/*
 * Checks initialize(true), where connections come from a data source looked up through JNDI, here
 * an H2 data source bound into simple-jndi's in-memory context. The test expects the same tables
 * and token results as AuthorizationUtilsTest.
 */
package py.com.bbva.util.authorization;

import static org.junit.Assert.assertEquals;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/** initialize(true): conexiones del data source JNDI del servidor, aqui simple-jndi con H2; vigencia del archivo */
public class DataSourceTest {

    @Test
    public void connectionsComeFromTheServerDataSource() throws Exception {
	// The database is rebuilt first because this test does not share AuthorizationUtilsTest's
	// setUp.
	AuthorizationUtilsTest.createDatabase();
	JdbcDataSource dataSource = new JdbcDataSource();
	dataSource.setURL(AuthorizationUtilsTest.config().getProperty("db.connection.url"));
	dataSource.setUser("sa");
	System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
	// Shared mode lets every InitialContext in this JVM see the same bindings, so the binding made
	// here stays visible to later lookups.
	System.setProperty("org.osjava.sj.jndi.shared", "true");
	// The data source is bound under the JNDI name this test expects initialize(true) to find.
	new InitialContext().bind("java:jboss/jdbc/SQLServer", dataSource);

	System.setProperty("jboss.server.config.dir", "config");
	AuthorizationUtils utils = new AuthorizationUtils();
	utils.initialize(true);
	String callback = AuthorizationUtilsTest.CALLBACK;
	String code = utils.getAuthorizationToken("acceso", "app", callback, "web");
	assertEquals(AuthorizationUtilsTest.sha256("acceso"), code);
	assertEquals("acceso", utils.getAccessToken("app", "secreto", code, callback, "web"));
	assertEquals(AuthorizationUtilsTest.sha256("accesoS1" + callback),
		utils.getSecurityToken("app", "secreto", "acceso", "S1", callback, "web"));
    }
}
