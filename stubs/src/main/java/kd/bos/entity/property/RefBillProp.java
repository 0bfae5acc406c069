// Stand-in for the platform's bill reference property (host platform API): a reference to a bill.
package kd.bos.entity.property;

public class RefBillProp extends FieldProp {
}
