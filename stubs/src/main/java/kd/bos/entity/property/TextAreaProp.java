// Stand-in for the platform's text area property (host platform API): multi-line text.
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {
}
