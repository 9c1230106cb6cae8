/*
 * Runs a DispatchRunnable for the backend name cct against an empty BackendRegistry and collects
 * whatever its callback is given.
 */
package app.gpslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.scheduling.EventScheduler;
import backend.BackendRegistry;
import transport.TransportContext;

/**
 * Scheduling a logged event: the caller's callback is told the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    @Test
    public void anEventForAnUnknownBackendTellsTheCallbackWhy() {
        List<Exception> told = new ArrayList<>();
        // No backends are registered, and the remaining collaborators are null.
        EventScheduler scheduler = new EventScheduler(new BackendRegistry(), null, null);

        new DispatchRunnable(scheduler, new TransportContext("cct", null), told::add, null).run();

        // Exactly one callback, carrying an IllegalArgumentException, since no backend named cct
        // is registered.
        assertEquals(1, told.size());
        assertTrue(told.get(0) instanceof IllegalArgumentException);
    }
}
