// Stand-in for the platform's designed checkbox field (host platform API): a flag.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field<Object> {
}
