// Stand-in for the arguments after an operation's transaction (host platform API).
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterOperationArgs {
    private final DynamicObject[] dataEntities;

    public AfterOperationArgs(DynamicObject[] dataEntities) { this.dataEntities = dataEntities; }

    public DynamicObject[] getDataEntities() { return dataEntities; }
}
