// Stand-in for message box kinds (host platform API).
package kd.bos.form;

public enum MessageTypes { Default }
