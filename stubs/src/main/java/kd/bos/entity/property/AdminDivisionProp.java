// Stand-in for the platform's administrative division property (host platform API): a region.
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
}
