// Stand-in for the platform's designed large text field (host platform API): long text.
package kd.bos.metadata.entity.commonfield;

public class LargeTextField extends Field<Object> {
}
