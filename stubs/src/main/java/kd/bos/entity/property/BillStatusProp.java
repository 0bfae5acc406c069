// Stand-in for the platform's bill status property (host platform API): status item value.
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
}
