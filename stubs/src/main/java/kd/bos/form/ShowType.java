// Stand-in for how a form is shown (host platform API).
package kd.bos.form;

public enum ShowType { Modal, MainNewTabPage, NewTabPage, InContainer }
