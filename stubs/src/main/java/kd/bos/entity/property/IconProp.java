// Stand-in for the platform's icon property (host platform API): an icon.
package kd.bos.entity.property;

public class IconProp extends FieldProp {
}
