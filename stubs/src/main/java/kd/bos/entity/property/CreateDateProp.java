// Stand-in for the platform's creation time property (host platform API): when the row was made.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
}
