// Platform stand-in: a bill form's status.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
