// Stand-in for the platform's designed margin (host platform API): four sides as CSS lengths.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {

    private final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String top) {
        sides.put("t", top);
    }

    public void setBottom(String bottom) {
        sides.put("b", bottom);
    }

    public void setLeft(String left) {
        sides.put("l", left);
    }

    public void setRight(String right) {
        sides.put("r", right);
    }

    /** The sides set, keys t/b/l/r. */
    public Map<String, String> toMap() {
        return new LinkedHashMap<>(sides);
    }
}
