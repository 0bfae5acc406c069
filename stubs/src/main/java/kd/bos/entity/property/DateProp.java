// Stand-in for the platform's date property (host platform API): a date.
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
}
