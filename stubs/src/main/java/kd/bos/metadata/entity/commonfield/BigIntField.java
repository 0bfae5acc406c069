// Stand-in for the platform's designed big integer field (host platform API): a long.
package kd.bos.metadata.entity.commonfield;

public class BigIntField extends Field<Object> {
}
