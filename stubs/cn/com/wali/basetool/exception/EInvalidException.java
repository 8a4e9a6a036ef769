/*
 * Stand-in for the basetool EInvalidException: thrown when stored data fails its check.
 */
package cn.com.wali.basetool.exception;

public class EInvalidException extends Exception {
    public EInvalidException() {
        super("invalid data");
    }
}
