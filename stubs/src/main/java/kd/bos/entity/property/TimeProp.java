// Stand-in for the platform's time property (host platform API): seconds of the day.
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
}
