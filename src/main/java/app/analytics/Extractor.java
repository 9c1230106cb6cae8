/*
 * Stateless function that maps an Entry to its value field; the shared INSTANCE serves every
 * caller.
 */
package app.analytics;

import java.util.function.Function;

public final class Extractor implements Function {
    public static final Extractor INSTANCE = new Extractor();

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return ((Entry) obj).value;
    }
}
