// Stand-in for message box buttons (host platform API).
package kd.bos.form;

public enum MessageBoxOptions { OK, OKCancel }
