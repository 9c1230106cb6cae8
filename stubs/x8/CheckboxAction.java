// Stand-in for the trace-context library (OpenTelemetry/Cloud Trace context) that the app's trace-header copy calls: a thread has no trace until one is attached.
package x8;

/** The option bits of a trace (bit 0: sampled); DEFAULT is none. */
public final class CheckboxAction {
    public static final byte DEFAULT = 0;

    public final byte options;

    public CheckboxAction(byte options) {
        this.options = options;
    }
}
