// Stand-in for the server operation plugin base (host platform API): hooks around an operation's transaction.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    private OperateOption option;

    /** Set by the host before the hooks run. */
    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** The operation's options; variables set here reach the form's afterDoOperation. */
    public OperateOption getOption() { return option; }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) { }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) { }
}
