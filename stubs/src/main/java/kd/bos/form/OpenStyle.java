// Stand-in for the open style of a form (host platform API): show type and target container.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    private ShowType clientShowType;
    private String targetKey;

    public void setShowType(ShowType showType) { this.showType = showType; }

    public ShowType getShowType() { return showType; }

    public void setClientShowType(ShowType clientShowType) { this.clientShowType = clientShowType; }

    public ShowType getClientShowType() { return clientShowType; }

    public void setTargetKey(String targetKey) { this.targetKey = targetKey; }

    public String getTargetKey() { return targetKey; }

    /** The size: the stand-in's client does not show it. */
    public void setInlineStyleCss(StyleCss css) { }
}
