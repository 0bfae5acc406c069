// Stand-in for the client proxy (host platform API): raw actions sent to the browser.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object data);
}
