// Stand-in for the status a bill form is opened in (host platform API).
package kd.bos.bill;

public enum OperationStatus { ADDNEW, EDIT, VIEW }
