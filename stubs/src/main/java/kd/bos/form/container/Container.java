// Stand-in for a panel container (host platform API): controls added at runtime.
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    public void addControls(List<Map<String, Object>> controls) {
        log("controls added " + com.alibaba.fastjson.JSON.toJSONString(controls));
    }

    public void deleteControls(String... keys) { log("controls deleted " + String.join(",", keys)); }
}
