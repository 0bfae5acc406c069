// Stand-in for the operation service (host platform API): runs an entity operation without a form.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Ops;

public class OperationServiceHelper {
    /** The same path as a form operation: must-field check on save, op plugins from metadata, store writes. */
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] data, OperateOption option) {
        return Ops.run(entity, operateKey, data, option == null ? OperateOption.create() : option);
    }
}
