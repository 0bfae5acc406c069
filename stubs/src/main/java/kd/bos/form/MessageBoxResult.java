// Stand-in for the answer of a message box (host platform API).
package kd.bos.form;

public enum MessageBoxResult { Yes, No, Cancel }
