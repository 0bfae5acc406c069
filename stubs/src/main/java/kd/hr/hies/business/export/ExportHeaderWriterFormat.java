// Stand-in for the HR export header format (host platform API): column keys and their properties.
package kd.hr.hies.business.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportHeaderWriterFormat {

    private final List<String> fields = new ArrayList<>();
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /** Column keys in order (mutable). */
    public List<String> getFields() {
        return fields;
    }

    /** Per key a map with DisplayName, InputType, PropType (mutable). */
    public Map<String, Object> getProperties() {
        return properties;
    }
}
