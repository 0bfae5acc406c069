// Stand-in for a data lock request (host platform API).
package kd.bos.mutex.impl;

public class MutexLockInfo {
    private final String dataObjId;
    private final String entityNumber;
    private final String operationKey;

    /**
     * Only the object id, entity and operation are kept; the other arguments are dropped, though
     * the platform class holds them.
     */
    public MutexLockInfo(String dataObjId, String groupId, String netCtrlId, String entityNumber,
            String operationKey, boolean strict, String requestId) {
        this.dataObjId = dataObjId;
        this.entityNumber = entityNumber;
        this.operationKey = operationKey;
    }

    public String getDataObjId() { return dataObjId; }

    public String getEntityNumber() { return entityNumber; }

    public String getOperationKey() { return operationKey; }
}
