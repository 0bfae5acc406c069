// Stand-in for the platform's designed date-time field (host platform API): a date with time.
package kd.bos.metadata.entity.commonfield;

public class DateTimeField extends Field<Object> {
}
