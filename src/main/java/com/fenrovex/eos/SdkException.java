package com.fenrovex.eos;

/**
 * Unchecked carrier of a CameraErrorCode. Commands catch it and copy error into their status.
 */
public final class SdkException extends RuntimeException
{
    public static final int NO_ERROR = 0;

    public CameraErrorCode error;

    public SdkException(String message)
    {
        super(message);
    }

    /**
     * 0 means success. Any other value is wrapped in a CameraErrorCode and thrown.
     */
    public static void throwIfError(int value) {
        if (value != NO_ERROR)
        {
            CameraErrorCode error = new CameraErrorCode(value);

            SdkException exception = new SdkException(error.toString());
            exception.error = error;

            throw exception;
        }
    }

    /**
     * A null object is always reported with the fixed code 268435472.
     */
    public static void throwIfNull(Object obj) {
        if (obj == null)
        {
            CameraErrorCode error = new CameraErrorCode(268435472);

            SdkException exception = new SdkException(error.toString());
            exception.error = error;

            throw exception;
        }
    }

    public static void throwIfNullWithError(CameraErrorCode error, Object obj)
    {
        if (obj == null)
        {
            SdkException exception = new SdkException(error.toString());
            exception.error = error;

            throw exception;
        }
    }

    /**
     * Throws only when condition is true. The message is error.toString().
     */
    public static void throwIfConditionMet(boolean condition, CameraErrorCode error) {
        if (condition)
        {
            SdkException exception = new SdkException(error.toString());
            exception.error = error;

            throw exception;
        }
    }

    /**
     * Same as throwIfConditionMet.
     */
    public static void throwIf(boolean condition, CameraErrorCode error) {
        throwIfConditionMet(condition, error);
    }

    /**
     * Same as throwIfNullWithError, with the arguments in the other order.
     */
    public static void throwIfNull(Object obj, CameraErrorCode error) {
        throwIfNullWithError(error, obj);
    }

    public static void throwIfNull(CameraErrorCode error, Object obj) {
        throwIfNullWithError(error, obj);
    }
}
