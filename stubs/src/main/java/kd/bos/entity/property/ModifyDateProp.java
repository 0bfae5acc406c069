// Stand-in for the platform's modification time property (host platform API): when the row last changed.
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
}
