/*
 * Receives the agreement panel's outcome from its buttons' click listener.
 */
package app.core.message;

public interface AgreementResultCallback {
    void onResult(boolean isAgreed, boolean isClosed);
}
