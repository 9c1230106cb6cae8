package gmsclient;

import i4.j_2;

/** Ends a listener registration at the service: the listener's key and the call that ends it (2441). */
public interface ResultReporter {
    void report(j_2 listenerKey, int methodKey);
}
