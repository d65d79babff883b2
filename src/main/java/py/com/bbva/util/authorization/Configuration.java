/*
 * Reads the database and token settings from a properties file and keeps them in fields that the
 * getters return. load must run first: until it does, every getter returns null or zero. It looks
 * for the file on the classpath first, then in the directory named by the jboss.server.config.dir
 * system property. With dataSource true it records a fixed JNDI name and makes the three database
 * keys optional. The token lifetime key is required in both modes.
 */
package py.com.bbva.util.authorization;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.bbva.util.authorization.exception.InvalidConfigurationException;
import py.com.bbva.util.authorization.exception.PropertyNotFoundException;

/**
 * Tomar la configuracion del archivo de configuracion
 */
public class Configuration{
   private static final Logger logger = LoggerFactory.getLogger(Configuration.class);
   private static final String CONFIGURATION_FILE = "config.properties";
   
   private static final String DB_USER_KEY = "db.user";
   private static final String DB_PASSWORD_KEY = "db.password";
   private static final String DB_CONNECTION_URL_KEY = "db.connection.url";
   private static final String AUTHORIZATION_TOKEN_LIFETIME_KEY = "authorization.token.lifetime";
   
   
   private String datasource;
   private String datasourceName;
   
   private String userDB;
   private String passwordDB;
   private String connectionUrlDB;

   /**
    * Compared in milliseconds against the grant's creation time, so 300000 means an authorization
    * token lasts five minutes.
    */
   private int authorizationTokenLifetime;
   
   /** Carga configuraciones generales */
   public Properties load(boolean dataSource) throws InvalidConfigurationException {
	   Properties prop = new Properties();
	   
	   // Stored as the text "true" or "false" for callers that read getDatasource.
	   if(dataSource){
		   datasource = "true";
		   datasourceName = "java:jboss/jdbc/SQLServer";
	   } else{
		   datasource = "false";
	   }
		    
	        InputStream inputStream = null;
	        try {
	            inputStream = getClass().getClassLoader().getResourceAsStream(CONFIGURATION_FILE);
	            
	            // The file is not on the classpath, so try the server configuration directory
	            // instead.
	            if(inputStream == null) {
	            	//buscar archivo de configuracion en el directorio de configuracion del servidor
	                String basePath = System.getProperty("jboss.server.config.dir");
	                logger.debug("Using configuration basePath: " + basePath);
	 
	                // If the system property is unset, the stream stays null and the missing-file
	                // branch below throws.
	                if(basePath != null) {
	                    inputStream = new FileInputStream(basePath + "/" + CONFIGURATION_FILE);
	                }
	            }
	            
	            if (inputStream != null) {
	                prop.load(inputStream);
	                
	                // Database credentials are only required when connecting directly; in
	                // datasource mode they may remain null.
	                if (!dataSource && prop.getProperty(DB_USER_KEY) == null) {
	                    logger.error("Propiedad {} no encontrada", DB_USER_KEY);
	                    throw new PropertyNotFoundException(DB_USER_KEY);
	                }
	                userDB = prop.getProperty(DB_USER_KEY);
	               
	                if (!dataSource && prop.getProperty(DB_PASSWORD_KEY) == null) {
	                    logger.error("Propiedad {} no encontrada", DB_PASSWORD_KEY);
	                    throw new PropertyNotFoundException(DB_PASSWORD_KEY);
	                }
	                passwordDB = prop.getProperty(DB_PASSWORD_KEY);
	                
	                if (!dataSource && prop.getProperty(DB_CONNECTION_URL_KEY) == null) {
	                    logger.error("Propiedad {} no encontrada", DB_CONNECTION_URL_KEY);
	                    throw new PropertyNotFoundException(DB_CONNECTION_URL_KEY);
	                }
	                connectionUrlDB = prop.getProperty(DB_CONNECTION_URL_KEY);
	                
	                if (prop.getProperty(AUTHORIZATION_TOKEN_LIFETIME_KEY) == null) {
	                   logger.error("Propiedad {} no encontrada", AUTHORIZATION_TOKEN_LIFETIME_KEY);
	                   throw new PropertyNotFoundException(AUTHORIZATION_TOKEN_LIFETIME_KEY);
	                }
	                // A non-numeric value throws NumberFormatException, which is unchecked and so
	                // is not wrapped in InvalidConfigurationException.
	                authorizationTokenLifetime = Integer.parseInt(prop.getProperty(AUTHORIZATION_TOKEN_LIFETIME_KEY));
	            } else {
	                logger.error("Falta archivo de configuracion: {}", CONFIGURATION_FILE);
	                throw new InvalidConfigurationException("Configuration file is missing");
	            }
	        } catch (IOException e) {
	            // The new exception carries the IOException's cause, not the IOException itself.
	            throw new InvalidConfigurationException(e.getMessage(), e.getCause());
	        } finally {
	            // A failure on close is only logged, so it cannot replace the returned properties
	            // or an exception already thrown.
	            try {
	                if (inputStream != null) {
	                    inputStream.close();
	                }
	            } catch (IOException e) {
	                logger.error("Error {}", e.getMessage());
	            }
	        }
	   // The raw properties are returned so callers can read keys beyond the ones cached here.
	   return prop;
   }

	public String getDatasource() {
		return datasource;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public String getUserDB() {
		return userDB;
	}


	public String getPasswordDB() {
		return passwordDB;
	}


	public String getConnectionUrlDB() {
		return connectionUrlDB;
	}


	public int getAuthorizationTokenLifetime() {
		return authorizationTokenLifetime;
	}
}
