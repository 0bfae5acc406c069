// Stand-in for the platform's item class property (host platform API): a reference whose entity varies.
package kd.bos.entity.property;

public class ItemClassProp extends FieldProp {
}
