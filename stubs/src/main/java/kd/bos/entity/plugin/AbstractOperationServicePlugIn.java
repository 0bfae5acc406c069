// Stand-in for the server operation plugin base (host platform API): hooks around an operation's transaction.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    private OperateOption option;
    private OperationResult operationResult;

    /** Set by the host before the hooks run. */
    public void setContext(OperateOption option, OperationResult result) {
        this.option = option;
        this.operationResult = result;
    }

    /** The operation's options; variables set here reach the form's afterDoOperation. */
    public OperateOption getOption() { return option; }

    /** The result being built; error infos added here fail the operation. */
    public OperationResult getOperationResult() { return operationResult; }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) { }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) { }
}
