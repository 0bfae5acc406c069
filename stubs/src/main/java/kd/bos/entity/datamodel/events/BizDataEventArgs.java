// Stand-in for the create-new-data event (host platform API): a plugin may supply the data entity.
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
    private Object dataEntity;

    public Object getDataEntity() { return dataEntity; }

    public void setDataEntity(Object dataEntity) { this.dataEntity = dataEntity; }
}
