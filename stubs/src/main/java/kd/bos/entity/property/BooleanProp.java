// Stand-in for the platform's checkbox property (host platform API): a boolean.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
}
