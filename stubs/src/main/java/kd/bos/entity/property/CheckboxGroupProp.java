// Stand-in for the platform's checkbox group property (host platform API): several flags.
package kd.bos.entity.property;

public class CheckboxGroupProp extends FieldProp {
}
