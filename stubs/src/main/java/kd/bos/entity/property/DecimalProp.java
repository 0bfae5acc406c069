// Stand-in for the platform's decimal property (host platform API): a BigDecimal.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
}
