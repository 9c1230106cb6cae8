/*
 * Exposes measurement calls (status, source and trigger registration, deletion), each returning a
 * PendingResult. The implemented calls build a fresh coroutine scope on the BACKGROUND dispatcher
 * and start an async job there. Each job gets an object holding this manager and the call's
 * arguments, and the job is then wrapped by a_2.a. The store field keeps the MeasurementService
 * given to the constructor and is public, so every job object that receives this manager can reach
 * it.
 */
package app.attribution;

import android.net.Uri;
import android.view.InputEvent;

import kotlin.jvm.internal.Intrinsics;
import app.coroutines.DispatcherProvider;
import app.coroutines.ScopeFactory;
import app.futures.PendingResult;
import app.measurement.AppTriggerParams;
import app.measurement.DeletionParams;
import app.measurement.MeasurementService;
import app.measurement.WebSourceParams;
import app.measurement.WebTriggerParams;

import d1.c_2;
import d1.s_2;

public final class AttributionManager {
    public final MeasurementService store;

    public AttributionManager(MeasurementService measurementService) {
        this.store = measurementService;
    }

    public PendingResult delete(DeletionParams deletionParams) {
        // The null check runs before anything else, so a null request fails at once with the
        // parameter name deletionRequest.
        Intrinsics.checkNotNullParameter(deletionParams, "deletionRequest");
        throw null;
    }

    public PendingResult getMeasurementStatus() {
        // Takes no arguments. Every call creates its own scope instead of reusing one, so separate
        // calls never share a scope.
        return android.support.v4.media.a_2.a(ScopeFactory.startAsync(ScopeFactory.newScope(DispatcherProvider.BACKGROUND), new l7.b_2(this, null, 1)));
    }

    public PendingResult registerSource(Uri uri, InputEvent inputEvent) {
        // Only the uri is checked here; inputEvent is passed on to s_2 unchecked, so a null event
        // does not fail at this point.
        Intrinsics.checkNotNullParameter(uri, "attributionSource");
        return android.support.v4.media.a_2.a(ScopeFactory.startAsync(ScopeFactory.newScope(DispatcherProvider.BACKGROUND), new s_2(this, uri, inputEvent, null, 4)));
    }

    public PendingResult registerWebSource(WebSourceParams webSourceParams) {
        Intrinsics.checkNotNullParameter(webSourceParams, "request");
        throw null;
    }

    public PendingResult registerTrigger(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "trigger");
        // Follows the same steps as registerSource, but only the trigger uri and this manager are
        // captured.
        return android.support.v4.media.a_2.a(ScopeFactory.startAsync(ScopeFactory.newScope(DispatcherProvider.BACKGROUND), new c_2(this, uri, null, 7)));
    }

    public PendingResult registerWebTrigger(WebTriggerParams webTriggerParams) {
        Intrinsics.checkNotNullParameter(webTriggerParams, "request");
        throw null;
    }

    public PendingResult registerAppTrigger(AppTriggerParams appTriggerParams) {
        Intrinsics.checkNotNullParameter(appTriggerParams, "request");
        throw null;
    }
}
