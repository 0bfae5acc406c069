// Stand-in for the HR history-model data status (host platform API): status codes of versioned rows.
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {
    EFFECTING("1");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
