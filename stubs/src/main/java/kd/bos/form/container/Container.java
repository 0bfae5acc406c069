// Stand-in for a panel container (host platform API): controls added at runtime.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Map<String, Object>> added = new ArrayList<>();

    public void addControls(List<Map<String, Object>> controls) {
        added.addAll(controls);
        log("controls added " + com.alibaba.fastjson.JSON.toJSONString(controls));
    }

    public void deleteControls(String... keys) { log("controls deleted " + String.join(",", keys)); }

    public List<Map<String, Object>> getAddedControls() { return added; }
}
