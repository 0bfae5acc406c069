// Stand-in for the platform's date-time property (host platform API): a date with time.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
}
