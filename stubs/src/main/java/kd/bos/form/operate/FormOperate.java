// Stand-in for a form operation (host platform API): the source of operation events.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {
    private String operateKey;
    private OperateOption option;

    public String getOperateKey() { return operateKey; }

    public void setOperateKey(String operateKey) { this.operateKey = operateKey; }

    public OperateOption getOption() { return option; }

    public void setOption(OperateOption option) { this.option = option; }
}
