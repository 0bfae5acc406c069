// Stand-in for the event after an operation (host platform API): key, source, result.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;

public class AfterDoOperationEventArgs extends EventObject {
    private final String operateKey;
    private final OperationResult result;

    public AfterDoOperationEventArgs(Object source, String operateKey, OperationResult result) {
        super(source);
        this.operateKey = operateKey;
        this.result = result;
    }

    public String getOperateKey() { return operateKey; }

    public OperationResult getOperationResult() { return result; }
}
