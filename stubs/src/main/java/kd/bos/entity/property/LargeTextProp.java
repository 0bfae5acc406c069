// Stand-in for the platform's large text property (host platform API): long text.
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
}
