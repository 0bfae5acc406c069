// Stand-in for the platform's multilingual text (host platform API): language code to text map.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

/** Texts by language code ("zh_CN", "GLang" for any); toString is the current-language text. */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String text) {
        setLocaleValue(text);
    }

    /** Current-language text, else the "GLang" text, else any text. */
    @Override
    public String getLocaleValue() {
        String v = get(RequestContext.get().getLang().toString());
        if (v == null) {
            v = get("GLang");
        }
        return v == null && !isEmpty() ? values().iterator().next() : v;
    }

    public void setLocaleValue(String text) {
        put(RequestContext.get().getLang().toString(), text);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
