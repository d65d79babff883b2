/*
 * Holds an endpoint's id, name and enable flag as built by EndpointDAO, which sets enable only
 * when the stored integer is positive.
 */
package py.com.bbva.util.authorization.dto;

public class EndpointDTO {

    private int id;
    private String name;
    /**
     * EndpointDAO returns disabled endpoints too, with this flag false; callers decide what that
     * means.
     */
    private boolean enable;

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public boolean isEnable() {
	return enable;
    }

    public void setEnable(boolean enable) {
	this.enable = enable;
    }
}
