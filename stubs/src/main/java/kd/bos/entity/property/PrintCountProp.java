// Stand-in for the platform's print count property (host platform API): times printed.
package kd.bos.entity.property;

public class PrintCountProp extends FieldProp {
}
