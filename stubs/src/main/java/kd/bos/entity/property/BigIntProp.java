// Stand-in for the platform's big integer property (host platform API): a long.
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {
}
