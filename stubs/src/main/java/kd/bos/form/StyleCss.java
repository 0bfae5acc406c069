// Stand-in for the inline size of a shown form (host platform API).
package kd.bos.form;

public class StyleCss {
    public void setWidth(String width) { }

    public void setHeight(String height) { }
}
