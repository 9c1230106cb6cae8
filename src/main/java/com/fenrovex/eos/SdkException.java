package com.fenrovex.eos;

/**
 * Unchecked carrier of a CameraResult. Commands catch it and copy error into their status.
 */
public final class SdkException extends RuntimeException
{
    public static final int NO_ERROR = 0;

    public CameraResult error;

    public SdkException(String message)
    {
        super(message);
    }

    /**
     * 0 means success. Any other value is wrapped in a CameraResult and thrown.
     */
    public static void throwIfError(int value) {
        if (value != NO_ERROR)
        {
            CameraResult error = new CameraResult(value);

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
            CameraResult error = new CameraResult(268435472);

            SdkException exception = new SdkException(error.toString());
            exception.error = error;

            throw exception;
        }
    }

    public static void throwIfNullWithError(CameraResult error, Object obj)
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
    public static void throwIfConditionMet(boolean condition, CameraResult error) {
        if (condition)
        {
            SdkException exception = new SdkException(error.toString());
            exception.error = error;

            throw exception;
        }
    }
}
