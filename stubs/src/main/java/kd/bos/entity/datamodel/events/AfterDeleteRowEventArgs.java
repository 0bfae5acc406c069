// Stand-in for the event after entry rows are deleted (host platform API).
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {
}
