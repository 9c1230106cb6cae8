package app.trace;

import java.util.Collections;

import x8.CheckboxAction;

/**
 * This class declares no members, so all behavior comes from the inherited trace format.
 */
public final class CloudTraceHeaders extends d7.TraceFormat {

    // results are discarded; only the construction itself runs
    static {
        Collections.singletonList("X-Cloud-Trace-Context");
        new CheckboxAction(CheckboxAction.DEFAULT);
    }
}
