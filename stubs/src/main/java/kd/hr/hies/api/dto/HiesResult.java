// Stand-in for the HR import/export service result (host platform API): success flag, message, data.
package kd.hr.hies.api.dto;

public class HiesResult {

    private final boolean success;
    private final String msg;
    private final Object data;

    public HiesResult(boolean success, String msg, Object data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
