// Stand-in for the platform's operation result (host platform API): success, message, errors.
package kd.bos.entity.operate.result;

import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private boolean success;
    private String message;
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** The errors (live list, the same as the validate result's). */
    public List<OperateErrorInfo> getAllErrorInfo() {
        return validateResult.getAllErrorInfo();
    }
}
