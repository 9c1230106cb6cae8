package connection;

import app.connect.ConnectionPhase;

/**
 * Hears the phases of a camera connection as they start and change.
 */
public interface ConnectionPhaseListener {
    void onPhaseStarted(ConnectionPhase phase);

    void onPhaseChanged(ConnectionPhase phase);
}
