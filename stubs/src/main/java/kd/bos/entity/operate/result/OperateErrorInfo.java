// Stand-in for the platform's operation error (host platform API): message and row of an error.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private String message;
    private Object pkValue;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorLevel(String errorLevel) { }

    /** Primary key of the row the error is about. */
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }
}
