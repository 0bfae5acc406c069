// Stand-in for the platform's designed text field (host platform API): text of a maximum length.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field<Object> {
}
