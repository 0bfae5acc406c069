// Stand-in for the platform's designed time field (host platform API): a time of day.
package kd.bos.metadata.entity.commonfield;

public class TimeField extends Field<Object> {
}
