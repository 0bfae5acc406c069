// Stand-in for the platform's designed flex panel (host platform API): a container laying out child controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;

/**
 * createControl adds an "items" list holding each child's own control map, so nested panels nest
 * in the output.
 */
public class FlexPanelAp extends ControlAp<Object> {

    private final List<ControlAp<?>> items = new ArrayList<>();

    /** Child controls (live list). */
    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setDirection(String direction) {
        put("direction", direction);
    }

    public void setAlignItems(String alignItems) {
        put("alignItems", alignItems);
    }

    public void setJustifyContent(String justifyContent) {
        put("justifyContent", justifyContent);
    }

    public void setGrow(int grow) {
        put("grow", grow);
    }

    public void setShrink(int shrink) {
        put("shrink", shrink);
    }

    public void setOverflow(String overflow) {
        put("overflow", overflow);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return map;
    }
}
