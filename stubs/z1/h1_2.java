// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package z1;

import androidx.core.util.Pools;

import com.fenrovex.eos.SettingValueSyncer;

/**
 * The record kept per view holder while item animations are worked out (TaskHolder kind 16): a the
 * flags (1 disappeared, 4 pre-layout info in b, 8 post-layout info in c). Records are pooled in d.
 */
public final class h1_2 {
    public static final Pools.SimplePool d = new Pools.SimplePool(20);

    public int a;
    public SettingValueSyncer b;
    public SettingValueSyncer c;

    /** A cleared record from the pool, or a new one. */
    public static h1_2 a() {
        h1_2 record = (h1_2) d.acquire();
        return record == null ? new h1_2() : record;
    }
}
