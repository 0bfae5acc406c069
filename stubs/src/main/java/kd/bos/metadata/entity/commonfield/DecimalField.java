// Stand-in for the platform's designed decimal field (host platform API): a number with decimals.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field<Object> {
}
