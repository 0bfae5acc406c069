// Stand-in for the platform's app menu design element (host platform API): menu id and its JSON parameter.
package kd.bos.entity.devportal;

public class AppMenuElement {

    private String id;
    private String parameter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The menu's open parameters as JSON text. */
    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
