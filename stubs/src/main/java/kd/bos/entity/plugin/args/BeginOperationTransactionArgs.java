// Stand-in for the arguments at the start of an operation's transaction (host platform API): cancellable.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs {
    private final String operationKey;
    private final DynamicObject[] dataEntities;
    private boolean cancel;
    private String cancelMessage;

    public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() { return operationKey; }

    public DynamicObject[] getDataEntities() { return dataEntities; }

    public void setCancel(boolean cancel) { this.cancel = cancel; }

    public boolean isCancel() { return cancel; }

    public void setCancelMessage(String cancelMessage) { this.cancelMessage = cancelMessage; }

    public String getCancelMessage() { return cancelMessage; }
}
