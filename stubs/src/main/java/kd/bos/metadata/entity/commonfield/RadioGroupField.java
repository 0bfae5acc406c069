// Stand-in for the platform's designed radio group field (host platform API): one of several options.
package kd.bos.metadata.entity.commonfield;

public class RadioGroupField extends Field<Object> {
}
