/*
 * The operations run on middle-table rows: their names, the child-list button that starts them,
 * the exec-task operate type and the initstatus codes their rows end in.
 */
package kd.hdtc.hrdm.common.enums;

import java.util.Arrays;
import java.util.List;

import com.google.common.collect.ImmutableList;

import kd.bos.dataentity.resource.ResManager;

public enum OperateEnum {

    /** Start the integration scheme or HR import that fills the middle table. */
    TRIGGER_SCHEMA("启动方案", "OperateEnum_0", "triggerschema", "A", "A1", "A2", "A3", ImmutableList.of("J1")),
    /** Initialisation check (cleaning) of imported rows. */
    INITCHECK("初始化校验", "OperateEnum_1", "initvalidate", "B", "D1", "D2", "D3", ImmutableList.of("J1")),
    /** Business check of cleaned rows. */
    BIZCHECK("业务校验", "OperateEnum_2", "bizvalidation", "C", "E1", "E2", "E3", ImmutableList.of("J1")),
    /** Sync of checked rows into the business tables. */
    SYNCBIZ("同步业务库", "OperateEnum_3", "syncbiz", "D", "G1", "G2", "G3", ImmutableList.of("J1")),
    /** Discard of rows. */
    DISCARD("废弃", "OperateEnum_4", "discard", "E", "J1", "J2", "J3", ImmutableList.of("G1", "J1"));

    private final String opName;
    private final String resId;
    private final String btnKey;
    private final String operateType;
    private final String successStatus;
    private final String errorStatus;
    private final String relatedErrorStatus;
    private final List<String> handleStatusList;

    OperateEnum(String opName, String resId, String btnKey, String operateType, String successStatus,
        String errorStatus, String relatedErrorStatus, List<String> handleStatusList) {
        this.opName = opName;
        this.resId = resId;
        this.btnKey = btnKey;
        this.operateType = operateType;
        this.successStatus = successStatus;
        this.errorStatus = errorStatus;
        this.relatedErrorStatus = relatedErrorStatus;
        this.handleStatusList = handleStatusList;
    }

    /** Localised name of the operation. */
    public String getOpName() {
        return ResManager.loadKDString(opName, resId, "hdtc-hrdm-business");
    }

    /** Key of the child-list button that starts the operation. */
    public String getBtnKey() {
        return btnKey;
    }

    /** Code written to hrdm_exectask.operatetype for a run of this operation. */
    public String getOperateType() {
        return operateType;
    }

    /** initstatus of a row the operation handled successfully. */
    public String getSuccessStatus() {
        return successStatus;
    }

    /** initstatus of a row the operation failed on. */
    public String getErrorStatus() {
        return errorStatus;
    }

    /** initstatus of a row that failed because a related row failed. */
    public String getRelatedErrorStatus() {
        return relatedErrorStatus;
    }

    /** initstatus codes the operation leaves alone (counted as discarded). */
    public List<String> getHandleStatusList() {
        return handleStatusList;
    }

    /** The constant of that name, or null. */
    public static OperateEnum getByName(String name) {
        return Arrays.stream(values()).filter(e -> e.name().equals(name)).findFirst().orElse(null);
    }

    /** The constant with that operate type, or null. */
    public static OperateEnum getOperateEnumByOperateType(String operateType) {
        return Arrays.stream(values()).filter(e -> e.operateType.equals(operateType)).findFirst().orElse(null);
    }
}
