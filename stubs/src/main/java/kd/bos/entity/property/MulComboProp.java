// Stand-in for the platform's multi-select combo property (host platform API): comma-joined item values.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
}
