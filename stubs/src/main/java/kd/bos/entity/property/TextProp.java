// Stand-in for the platform's text property (host platform API): text with a maximum length.
package kd.bos.entity.property;

import standin.Meta;

public class TextProp extends FieldProp {

    /** Metadata "length", default 255. */
    public int getMaxLenth() {
        return Meta.length(spec);
    }
}
