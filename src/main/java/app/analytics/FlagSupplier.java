/*
 * Exposes thirty typed configuration values through ValueSource, one shared constant per selector
 * id from 0 to 29. getValue switches on the id, makes a preparatory call on a companion object,
 * then reads one flag object's b() value and shapes it into the caller's type. Boolean and Long
 * results are null-checked, Long values behind int flags are narrowed to Integer, and String
 * results pass through unchecked. Because the id is fixed at construction, the same constant
 * always reads the same flag, and callers need only hold a reference and call getValue.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.a8_2;
import com.google.android.gms.internal.measurement.b8_2;
import com.google.android.gms.internal.measurement.c8_2;
import com.google.android.gms.internal.measurement.d8_2;
import com.google.android.gms.internal.measurement.f8_2;
import com.google.android.gms.internal.measurement.g8_2;
import com.google.android.gms.internal.measurement.h9_2;
import com.google.android.gms.internal.measurement.i7_2;
import com.google.android.gms.internal.measurement.i8;
import com.google.android.gms.internal.measurement.i9_2;
import com.google.android.gms.internal.measurement.j7_2;
import com.google.android.gms.internal.measurement.j9_2;
import com.google.android.gms.internal.measurement.k7_2;
import com.google.android.gms.internal.measurement.l7_2;
import com.google.android.gms.internal.measurement.m7_2;
import com.google.android.gms.internal.measurement.n7;
import com.google.android.gms.internal.measurement.s8_2;
import com.google.android.gms.internal.measurement.t6_2;
import com.google.android.gms.internal.measurement.t8_2;
import com.google.android.gms.internal.measurement.u8_2;
import com.google.android.gms.internal.measurement.v6_2;

import java.util.List;

import provider.ValueSource;

public final class FlagSupplier implements ValueSource {
    /**
     * The constant's prefix matches what its case returns: booleanFlag ids give Boolean, intFlag
     * ids give Integer, longFlag ids give Long and stringFlag ids give String, and the thirty
     * constants cover ids 0 to 29 once each, so no two constants share a case.
     */
    public static final FlagSupplier booleanFlagA = new FlagSupplier(20);
    public static final FlagSupplier booleanFlagB = new FlagSupplier(21);
    public static final FlagSupplier booleanFlagC = new FlagSupplier(23);
    public static final FlagSupplier booleanFlagD = new FlagSupplier(24);
    public static final FlagSupplier booleanFlagE = new FlagSupplier(25);
    public static final FlagSupplier booleanFlagF = new FlagSupplier(26);
    public static final FlagSupplier booleanFlagH = new FlagSupplier(28);
    public static final FlagSupplier booleanFlagI = new FlagSupplier(29);
    public static final FlagSupplier intFlagA = new FlagSupplier(1);
    public static final FlagSupplier intFlagB = new FlagSupplier(3);
    public static final FlagSupplier intFlagC = new FlagSupplier(7);
    public static final FlagSupplier intFlagD = new FlagSupplier(8);
    public static final FlagSupplier intFlagE = new FlagSupplier(9);
    public static final FlagSupplier intFlagF = new FlagSupplier(11);
    public static final FlagSupplier intFlagG = new FlagSupplier(12);
    public static final FlagSupplier intFlagH = new FlagSupplier(18);
    public static final FlagSupplier intFlagI = new FlagSupplier(19);
    public static final FlagSupplier intFlagJ = new FlagSupplier(22);
    public static final FlagSupplier longFlagA = new FlagSupplier(2);
    public static final FlagSupplier longFlagB = new FlagSupplier(4);
    public static final FlagSupplier longFlagC = new FlagSupplier(6);
    public static final FlagSupplier longFlagD = new FlagSupplier(10);
    public static final FlagSupplier longFlagE = new FlagSupplier(14);
    public static final FlagSupplier longFlagF = new FlagSupplier(17);
    public static final FlagSupplier booleanFlagG = new FlagSupplier(27);
    public static final FlagSupplier stringFlagA = new FlagSupplier(0);
    public static final FlagSupplier stringFlagB = new FlagSupplier(5);
    public static final FlagSupplier stringFlagC = new FlagSupplier(13);
    public static final FlagSupplier stringFlagD = new FlagSupplier(15);
    public static final FlagSupplier stringFlagE = new FlagSupplier(16);
    /**
     * Selector consumed only by the switch in getValue; it never changes after construction.
     */
    public final int id;

    /**
     * Any int is accepted; an id with no matching case, such as 30 or -1, reads the same flag as
     * id 29 through the default branch.
     */
    public FlagSupplier(int id) {
        this.id = id;
    }

    /**
     * The result is typed Object, so callers cast it to the type named by the constant's prefix; a
     * wrong cast fails at the caller, not here.
     */
    @Override // provider.ValueSource
    public final Object getValue() {
        switch (this.id) {
            case 0: {
                // Every case reads ConfigRegistry.flags first, which forces ConfigRegistry to be
                // initialized before any flag value is read.
                List flags = ConfigRegistry.flags;
                // The get() result is discarded; the call only has to happen before the flag's b()
                // is read, and every case built on v6_2 is preceded by it.
                t6_2.q.get();
                // String cases return b()'s value as is, so a null from the flag reaches the
                // caller unchanged, unlike the Boolean and Long cases.
                return (String) v6_2.h.b();
            }
            case 1: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                // The stored value is a Long and is narrowed with an int cast that keeps only the
                // low 32 bits, so 4294967297 becomes 1; a null Long fails with
                // NullPointerException during unboxing.
                return Integer.valueOf((int) ((Long) v6_2.s0.b()).longValue());
            }
            case 2: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                Long l = (Long) v6_2.m.b();
                // getClass() on a null reference throws NullPointerException, so a missing Long
                // stops here instead of being handed to the caller.
                l.getClass();
                return l;
            }
            case 3: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return Integer.valueOf((int) ((Long) v6_2.t.b()).longValue());
            }
            case 4: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                Long l2 = (Long) v6_2.H.b();
                l2.getClass();
                return l2;
            }
            case 5: {
                List flags = ConfigRegistry.flags;
                // Ids 5, 6 and 7 read from f8_2 and are preceded by the call on d8_2 instead of
                // t6_2.
                d8_2.q.get();
                return (String) f8_2.f.b();
            }
            case 6: {
                List flags = ConfigRegistry.flags;
                d8_2.q.get();
                Long l3 = (Long) f8_2.e.b();
                l3.getClass();
                return l3;
            }
            case 7: {
                List flags = ConfigRegistry.flags;
                d8_2.q.get();
                return Integer.valueOf((int) ((Long) f8_2.d.b()).longValue());
            }
            case 8: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return Integer.valueOf((int) ((Long) v6_2.s.b()).longValue());
            }
            case 9: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return Integer.valueOf((int) ((Long) v6_2.q.b()).longValue());
            }
            case 10: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                Long l4 = (Long) v6_2.d0.b();
                l4.getClass();
                return l4;
            }
            case 11: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return Integer.valueOf((int) ((Long) v6_2.j0.b()).longValue());
            }
            case 12: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return Integer.valueOf((int) ((Long) v6_2.p.b()).longValue());
            }
            case 13: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return (String) v6_2.Y.b();
            }
            case 14: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                Long l5 = (Long) v6_2.j.b();
                l5.getClass();
                return l5;
            }
            case 15: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return (String) v6_2.w0.b();
            }
            case 16: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return (String) v6_2.b0.b();
            }
            case 17: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                Long l6 = (Long) v6_2.Z.b();
                l6.getClass();
                return l6;
            }
            case 18: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return Integer.valueOf((int) ((Long) v6_2.X.b()).longValue());
            }
            case 19: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return Integer.valueOf((int) ((Long) v6_2.v.b()).longValue());
            }
            case 20: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                // Boolean cases follow the same pattern as the Long ones: cast, null-check through
                // getClass(), then return the boxed value.
                Boolean bool = (Boolean) v6_2.C.b();
                bool.getClass();
                return bool;
            }
            case 21: {
                List flags = ConfigRegistry.flags;
                // Ids 21 and 23 to 26 reach through a nested field and cast it to the holder type
                // before reading the value, in place of a get() call.
                m7_2 holder = (m7_2) l7_2.q.p.p;
                Boolean bool2 = (Boolean) n7.b.b();
                bool2.getClass();
                return bool2;
            }
            case 22: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                return Integer.valueOf((int) ((Long) v6_2.i0.b()).longValue());
            }
            case 23: {
                List flags = ConfigRegistry.flags;
                b8_2 holder = (b8_2) a8_2.q.p.p;
                Boolean bool3 = (Boolean) c8_2.a.b();
                bool3.getClass();
                return bool3;
            }
            case 24: {
                List flags = ConfigRegistry.flags;
                i9_2 holder = (i9_2) h9_2.q.p.p;
                Boolean bool4 = (Boolean) j9_2.a.b();
                bool4.getClass();
                return bool4;
            }
            case 25: {
                List flags = ConfigRegistry.flags;
                j7_2 holder = (j7_2) i7_2.q.p.p;
                Boolean bool5 = (Boolean) k7_2.a.b();
                bool5.getClass();
                return bool5;
            }
            case 26: {
                List flags = ConfigRegistry.flags;
                t8_2 holder = (t8_2) s8_2.q.p.p;
                Boolean bool6 = (Boolean) u8_2.a.b();
                bool6.getClass();
                return bool6;
            }
            case 27: {
                List flags = ConfigRegistry.flags;
                // Ids 27, 28 and the default case read from i8 after the call on g8_2.
                g8_2.q.get();
                Boolean bool7 = (Boolean) i8.f.b();
                bool7.getClass();
                return bool7;
            }
            case 28: {
                List flags = ConfigRegistry.flags;
                g8_2.q.get();
                Boolean bool8 = (Boolean) i8.a.b();
                bool8.getClass();
                return bool8;
            }
            // Reached by id 29, the only declared constant without its own case, and by every id
            // outside 0 to 28.
            default: {
                List flags = ConfigRegistry.flags;
                g8_2.q.get();
                Boolean bool9 = (Boolean) i8.g.b();
                bool9.getClass();
                return bool9;
            }
        }
    }
}
