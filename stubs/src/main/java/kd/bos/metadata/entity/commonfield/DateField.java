// Stand-in for the platform's designed date field (host platform API): a date.
package kd.bos.metadata.entity.commonfield;

public class DateField extends Field<Object> {
}
