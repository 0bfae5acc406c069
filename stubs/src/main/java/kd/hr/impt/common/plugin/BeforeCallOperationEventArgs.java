// Stand-in for the HR import before-save event (host platform API): the rows of a batch.
package kd.hr.impt.common.plugin;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeCallOperationEventArgs {

    private final DynamicObject[] dynamicObjects;
    private final ImportContext context;
    private final String extParams;

    public BeforeCallOperationEventArgs(DynamicObject[] dynamicObjects, ImportContext context, String extParams) {
        this.dynamicObjects = dynamicObjects;
        this.context = context;
        this.extParams = extParams;
    }

    /** The rows about to be saved (a DynamicObject[]). */
    public Object getDynamicObjects() {
        return dynamicObjects;
    }

    public ImportContext getContext() {
        return context;
    }

    public String getExtParams() {
        return extParams;
    }
}
