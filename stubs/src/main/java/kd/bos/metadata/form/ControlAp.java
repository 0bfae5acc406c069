// Stand-in for the platform's designed control (host platform API): base of the control designs a container renders.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractElement;

/** Design properties set through the setters; {@link #createControl()} gives them as the control map a container adds. */
public class ControlAp<T> extends AbstractElement {

    protected final Map<String, Object> props = new LinkedHashMap<>();

    protected void put(String name, Object value) {
        props.put(name, value);
    }

    public void setWidth(LocaleString width) {
        put("w", width);
    }

    public void setHeight(LocaleString height) {
        put("h", height);
    }

    public void setStyle(Style style) {
        put("s", style);
    }

    /** Control type written in the map ("flexpanel", "icon", "label"). */
    protected String type() {
        return getClass().getSimpleName().replace("Ap", "").toLowerCase(java.util.Locale.ROOT);
    }

    /** The control as a map: type, key, name and every property set (texts plain, style as a map). */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type());
        map.put("key", getKey());
        if (getName() != null) {
            map.put("name", getName().getLocaleValue());
        }
        props.forEach((k, v) -> map.put(k, v instanceof LocaleString ? ((LocaleString) v).getLocaleValue()
            : v instanceof Style ? ((Style) v).toMap() : v));
        return map;
    }
}
