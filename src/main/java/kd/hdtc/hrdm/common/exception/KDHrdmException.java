/*
 * Unchecked business exception of the migration app; its message is shown to the user.
 */
package kd.hdtc.hrdm.common.exception;

import kd.bos.exception.KDBizException;

public class KDHrdmException extends KDBizException {

    private static final long serialVersionUID = 1L;

    /** Exception with a user-facing message. */
    public KDHrdmException(String message) {
        super(message);
    }
}
