// Stand-in for the platform's integer property (host platform API): an int.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
}
