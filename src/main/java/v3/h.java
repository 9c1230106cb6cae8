package v3;

import java.util.function.Supplier;

/**
 * A settings store: its local work object, the lock its writes take, the policy for a damaged
 * file, the stored settings it starts from and the supplier of the request it serves.
 */
public final class h {
    public final Object local;
    public final Object lock;
    public final a_2 policy;
    public final j_2 settings;
    public final Supplier request;

    public h(Object local, Object lock, a_2 policy, j_2 settings, Supplier request) {
        this.local = local;
        this.lock = lock;
        this.policy = policy;
        this.settings = settings;
        this.request = request;
    }
}
