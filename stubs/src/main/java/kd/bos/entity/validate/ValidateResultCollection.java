// Stand-in for the platform's validation results (host platform API): the errors an operation found.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection {

    private final List<OperateErrorInfo> errors = new ArrayList<>();

    /** The errors (live list). */
    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }
}
