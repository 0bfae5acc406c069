// Stand-in for confirm box kinds (host platform API).
package kd.bos.form;

public enum ConfirmTypes { Default }
