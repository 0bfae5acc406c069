// Stand-in for the platform's error levels (host platform API): how serious an operation error is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
