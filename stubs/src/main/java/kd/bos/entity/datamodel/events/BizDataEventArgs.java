// Stand-in for the create-new-data event (host platform API).
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
