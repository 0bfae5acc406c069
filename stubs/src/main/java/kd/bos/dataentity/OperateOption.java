// Stand-in for the platform's operation options (host platform API): named string variables of an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    /** The variable's value, or null when absent. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    /** Fills {@code result} and answers true when the variable exists. */
    public boolean tryGetVariableValue(String name, RefObject<String> result) {
        if (!variables.containsKey(name)) {
            return false;
        }
        result.setValue(variables.get(name));
        return true;
    }
}
