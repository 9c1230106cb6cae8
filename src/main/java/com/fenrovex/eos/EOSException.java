package com.fenrovex.eos;

/**
 * Unchecked carrier for an EOSError. The commands catch it and store getError() as their result.
 */
class EOSException extends RuntimeException {

    EOSException(EOSError error) {
        // EOSError has no toString of its own, so the message holds no code. Read the code through
        // getError().
        super(error.toString());
        mError = error;
    }

    EOSError getError() { return mError; }

    EOSError mError;

    /**
     * Throw an EOSException if the given condition holds true.
     *
     * @param condition boolean
     */
    static void throwIf_(boolean condition) {
        if (condition) {
            throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, EOSError.EOS_ERR_UNKNOWN));
        }
    }

    /**
     * Throw an EOSException if the given condition holds true.
     *
     * @param condition boolean
     * @param error EOSError
     */
    static void throwIf_(boolean condition, EOSError error) {
        if (condition) {
            throw new EOSException(error);
        }
    }

    /**
     * Throw an EOSException if the given object is null.
     *
     * @param object Object
     */
    static void throwIfNull_(Object object) {
        if (object == null) {
            throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, EOSError.EOS_ERR_MEM_ALLOC_FAILED));
        }
    }

    /**
     * Throw an EOSException if the given object is null.
     *
     * @param object Object
     * @param error EOSError
     */
    static void throwIfNull_(Object object, EOSError error) {
        if (object == null) {
            throw new EOSException(error);
        }
    }

    /**
     * Throw an EOSException if the given SDK error code is not 0.
     *
     * @param error int
     */
    static void throwIfSDKError_(int error) {
        if (error != 0) {
            throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, error));
        }
    }

    /**
     * Only a non-zero ID throws; the error type is not checked.
     */
    static void throwIfEOSError_(EOSError error) {
        if (error.getErrorID() != EOSError.EOS_ERR_OK) {
            throw new EOSException(error);
        }
    }

}; /* EOSException */
