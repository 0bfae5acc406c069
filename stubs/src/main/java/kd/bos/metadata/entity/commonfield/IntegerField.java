// Stand-in for the platform's designed integer field (host platform API): an int.
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends Field<Object> {
}
