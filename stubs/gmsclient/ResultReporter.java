// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package gmsclient;

import i4.j_2;

/** Ends a listener registration at the service: the listener's key and the call that ends it (2441). */
public interface ResultReporter {
    void report(j_2 listenerKey, int methodKey);
}
