package py.com.bbva.util.authorization;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.bbva.util.authorization.dao.AuthorizationGrantDAO;
import py.com.bbva.util.authorization.dao.ClientDAO;
import py.com.bbva.util.authorization.dao.ClientEndpointDAO;
import py.com.bbva.util.authorization.dao.EndpointDAO;
import py.com.bbva.util.authorization.dao.SecurityGrantDAO;
import py.com.bbva.util.authorization.dto.AuthorizationGrantDTO;
import py.com.bbva.util.authorization.dto.ClientDTO;
import py.com.bbva.util.authorization.dto.ClientEndpointDTO;
import py.com.bbva.util.authorization.dto.EndpointDTO;
import py.com.bbva.util.authorization.dto.SecurityGrantDTO;
import py.com.bbva.util.authorization.exception.DataBaseException;
import py.com.bbva.util.authorization.exception.DuplicateGrantException;
import py.com.bbva.util.authorization.exception.InvalidClientException;
import py.com.bbva.util.authorization.exception.InvalidConfigurationException;
import py.com.bbva.util.authorization.exception.InvalidEndpointException;
import py.com.bbva.util.authorization.exception.InvalidGrantException;
import py.com.bbva.util.authorization.exception.InvalidRedirectURIException;
import py.com.bbva.util.authorization.exception.UnauthorizedClientException;

public class AuthorizationUtils  implements IAuthorizationUtils{
   private static final Logger logger = LoggerFactory.getLogger(AuthorizationUtils.class);
   
   private Configuration configuration = new Configuration();
   private AuthorizationGrantDAO authorizationGrantDAO;
   
   
   /**
    * Inicializar la configuracion, ubicacion de BD, tiempo de vencimiento de token temporal
    * @throws InvalidConfigurationException 
    */
   public void initialize(boolean dataSource) throws InvalidConfigurationException{
      configuration.load(dataSource);
      authorizationGrantDAO = new AuthorizationGrantDAO(configuration);
   }
   
   
   /**
    * Generar y obtener un token de autorizacion
    * @param accessToken Token de acceso que no debe necesariamente existir como tal y debe ser generado por quien invoca este metodo
    * @param clientId Llave del cliente
    * @param redirectURI URL de redireccion
    * @param endpoint Endpoint con el que funciona el cliente
    * @return Token de autorizacion generado a partir del token de acceso
    * @throws InvalidClientException
    * @throws InvalidRedirectURIException 
    * @throws InvalidEndpointException 
    * @throws DataBaseException 
    * @throws DuplicateGrantException 
    */
   public String getAuthorizationToken(String accessToken, String clientId, String redirectURI, String endpoint)
                   throws InvalidClientException, InvalidRedirectURIException, InvalidEndpointException, DataBaseException, DuplicateGrantException{
      validateClient(clientId, redirectURI, endpoint);
      
      EndpointDAO endpointDAO = new EndpointDAO(configuration);
      EndpointDTO endpointDTO = endpointDAO.getByName(endpoint);
      
      String authorizationToken = null;
	   // buscar cliente y endpoint en BD
      ClientEndpointDAO clientEndpointDAO = new ClientEndpointDAO(configuration);
      ClientEndpointDTO  clientEndpoint =  clientEndpointDAO.get(clientId, redirectURI, endpointDTO.getId());
    
   
      // generar token de autorizacion
	   authorizationToken = getSHA256(accessToken);
	   
	// verificar la existencia del token de autorizacion
      AuthorizationGrantDTO authorizationGrant  = authorizationGrantDAO.checkForExistence(accessToken);
      if(authorizationGrant != null){
         logger.warn("Existe ya un token de autorizacion creado {} para el client {}",
               new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(authorizationGrant.getCreatedDate()), authorizationGrant.getClientEndpoint().getClientId());
         throw new DuplicateGrantException("Existe ya un token de autorizacion para ese token de acceso");
      }

	   // guardar token de autorizacion en BD
      authorizationGrantDAO.save(authorizationToken, accessToken, clientEndpoint);
                        
      
	   return authorizationToken;
   }
   
   
   /**
    * Obtener el token de acceso a partir del token de autorizacion previamente generado, este ultimo sera eliminado una vez usado
    * @param clientId Llave del cliente
    * @param clientSecret Secreto del cliente
    * @param authorizationToken Token de autorizacion generado previamente
    * @param redirectURI URL de redireccion
    * @param endpoint Endpoint con el cual funciona el cliente
    * @return El token de acceso
    * @throws UnauthorizedClientException
    * @throws InvalidClientException
    * @throws InvalidGrantException 
    * @throws InvalidEndpointException 
    * @throws DataBaseException 
    * @throws InvalidRedirectURIException 
    */
   public String getAccessToken(String clientId, String clientSecret, String authorizationToken, String redirectURI, String endpoint)
                   throws UnauthorizedClientException, InvalidClientException, InvalidGrantException, 
                          InvalidEndpointException, DataBaseException, InvalidRedirectURIException{
                  
      String accessToken = null;
      try{
      validateClient(clientId, redirectURI, endpoint);
      
      validateClientSecret(clientId, clientSecret);
      
      AuthorizationGrantDTO authorizationGrant = authorizationGrantDAO.get(authorizationToken);

      if(!authorizationGrant.getClientEndpoint().getClientId().equals(clientId)){
         logger.warn("Token de autorizacion no habilitado para el cliente {}", clientId);
         throw new UnauthorizedClientException("Token de autorizacion no puede ser usado por este cliente");
      }
      if(authorizationGrant.getClientEndpoint().isOpenedURI()){
         if(!Pattern.matches(authorizationGrant.getClientEndpoint().getRedirectURI(), redirectURI)){
            logger.warn("Token de autorizacion generado no asociado al URI de redireccion {}", redirectURI);
            throw new InvalidGrantException("Token de autorizacion generado no asociado al URI de redireccion");
         }
      } else {
         if(!authorizationGrant.getClientEndpoint().getRedirectURI().equals(redirectURI)){
            logger.warn("Token de autorizacion generado no asociado al URI de redireccion {}", redirectURI);
            throw new InvalidGrantException("Token de autorizacion generado no asociado al URI de redireccion");
         }
      }
      
      long currentTime = System.currentTimeMillis();
      if((authorizationGrant.getCreatedDate().getTime() + configuration.getAuthorizationTokenLifetime()) < currentTime){
         logger.warn("Token de autorizacion generado valido solo hasta {}",
                     new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(authorizationGrant.getCreatedDate()));
         throw new InvalidGrantException("Token de autorizacion generado expirado");
      }
                        
      accessToken = authorizationGrant.getAccessToken();
      } finally {
         authorizationGrantDAO.delete(authorizationToken);  
      }
      return accessToken;
   }
   
   
   /**
    * Generar y obtener un token de seguridad
    * @param clientId Llave del cliente
    * @param clientSecret Secreto del cliente
    * @param accessToken Token de acceso sobre el cual generar el token de seguridad
    * @param codeService Codigo del servicio
    * @param redirectURI URL de redireccion del cliente
    * @param endpoint Endpoint con el cual funciona el cliente
    * @return Token de seguridad
    * @throws InvalidEndpointException
    * @throws InvalidClientException
    * @throws InvalidRedirectURIException 
    * @throws DataBaseException 
    */
   public String getSecurityToken(String clientId, String clientSecret, String accessToken, String codeService, String redirectURI, String endpoint)
               throws InvalidEndpointException, InvalidClientException, InvalidRedirectURIException, DataBaseException{
   
      validateClient(clientId, redirectURI, endpoint);
      
      validateClientSecret(clientId, clientSecret);
      
      EndpointDAO endpointDAO = new EndpointDAO(configuration);
      EndpointDTO endpointDTO = endpointDAO.getByName(endpoint);
      
      ClientEndpointDAO clientEndpointDAO = new ClientEndpointDAO(configuration);
      ClientEndpointDTO  clientEndpoint =  clientEndpointDAO.get(clientId, redirectURI, endpointDTO.getId());
      
      SecurityGrantDAO securityGrantDAO = new SecurityGrantDAO(configuration);
      boolean generate = false;
      
      SecurityGrantDTO securityGrant = null;
      try { 
         securityGrant = securityGrantDAO.getByAccessToken(accessToken, codeService);
         if(!securityGrant.getState().equals(SecurityGrantDAO.SecurityGrantState.GENERADO.getState())){
            logger.warn("Token de seguridad creado en {} y en estado verificado se borra para generar un nuevo token de seguridad en estado generado",
                        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(securityGrant.getCreatedDate()));
            securityGrantDAO.delete(securityGrant.getSecurityToken());
            generate = true;
         }
      } catch(InvalidGrantException e){
         generate = true;
      }
      
      // generar token de seguridad
      String securityToken = null;
      if(generate){
         securityToken = getSHA256(accessToken + codeService + redirectURI);
         securityGrantDAO.save(securityToken, accessToken, codeService, clientEndpoint.getId(), "GENERADO");
      } else{
         securityToken = securityGrant.getSecurityToken();
      }
     
      
      return securityToken;
   }
   
   
   /**
    * Metodo utilitario que comprueba la existencia, si estan activos y si el URI y Endpoint pertenecen al cliente
    * @param clientId Llave del cliente
    * @param redirectURI URI de redireccion
    * @param endpoint Endpoint a ser consultado
    * @throws InvalidClientException Cliente no valido
    * @throws InvalidEndpointException Endpoint no valido
    * @throws InvalidRedirectURIException Redirect URI no valido
    * @throws DataBaseException Error de BD
    */
   public void validateClient(String clientId, String redirectURI, String endpoint)
                  throws  InvalidEndpointException, InvalidClientException, InvalidRedirectURIException, DataBaseException{
      
      
      EndpointDAO endpointDAO = new EndpointDAO(configuration);
      EndpointDTO endpointDTO = endpointDAO.getByName(endpoint);
      if(!endpointDTO.isEnable()){
         logger.warn("Endpoint {} no habilitado", endpoint);
         throw new InvalidEndpointException("Endpoint no habilitado");
      }
      
      ClientEndpointDAO clientEndpointDAO = new ClientEndpointDAO(configuration);
      ClientEndpointDTO  clientEndpoint =  clientEndpointDAO.get(clientId, redirectURI, endpointDTO.getId());
      if(!clientEndpoint.isEnable()){
         logger.warn("URI de redireccion {} del cliente {} no habilitado", redirectURI, clientId);
         throw new InvalidRedirectURIException("URI de redireccion deshabilitada para ese cliente");
      }
      
   }
   
   
   public SecurityGrantDTO getSecurityGrant(String securityToken) throws DataBaseException, InvalidEndpointException, InvalidGrantException{
      
      SecurityGrantDAO securityGrantDAO = new SecurityGrantDAO(configuration);
      SecurityGrantDTO securityGrant = securityGrantDAO.getBySecurityToken(securityToken);
      
      if(!securityGrant.getState().equals("GENERADO")){
         logger.warn("Token de seguridad en estado diferente al generado");
         throw new InvalidGrantException("Token de seguridad en estado invalido");
      }
      return securityGrant;
   }
   
   
   public void changeSecurityGrantState(String securityToken, String state) throws DataBaseException, InvalidEndpointException, InvalidGrantException{
      
      SecurityGrantDAO securityGrantDAO = new SecurityGrantDAO(configuration);
      securityGrantDAO.updateState(securityToken, state);      
   }
   
   
   public SecurityGrantDTO consumeSecurityGrant(String accessToken, String codeService) throws DataBaseException, InvalidEndpointException, InvalidGrantException{
      SecurityGrantDAO securityGrantDAO = new SecurityGrantDAO(configuration);
      SecurityGrantDTO securityGrant = securityGrantDAO.getByAccessToken(accessToken, codeService);
      securityGrantDAO.delete(securityGrant.getSecurityToken());
      if(!securityGrant.getState().equals("VERIFICADO")){
         throw new InvalidGrantException("Token de seguridad no verificado");
      }
      return securityGrant;
   }
   
    
   /**
    * Verifica y comprueba el secreto de un cliente
    * @param clientId Llave del cliente
    * @param secret Secreto del cliente
    * @throws DataBaseException 
    * @throws InvalidClientException 
    */
   private void validateClientSecret(String clientId, String secret) throws InvalidClientException, DataBaseException{
      
      ClientDAO clientDAO = new ClientDAO(configuration);
      ClientDTO client = clientDAO.get(clientId);
      if(!client.getSecret().equals(secret)){
         logger.warn("Secreto de cliente no coincide con el registrado");
         throw new InvalidClientException("Secreto de cliente invalido");
      }      
   }
   
   
   /**
    * Generar un Hash SHA-256 de la cadena recibida
    * @param text Texto a ser convertido
    * @return Hash del Texto recibido
    */
   private  String getSHA256(String text){
      
      StringBuffer sb = null;
      try{
         MessageDigest md = MessageDigest.getInstance("SHA-256");
         md.update(text.getBytes());

         byte byteData[] = md.digest();
         sb = new StringBuffer(); 
         
         for (int i = 0; i < byteData.length; i++) 
            sb.append(String.format("%02x",byteData[i]));
       
      } catch(NoSuchAlgorithmException e){
         logger.error("Error: ", e);
      }
      return sb.toString(); 
   }
}
