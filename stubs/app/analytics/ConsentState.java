// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

import java.util.EnumMap;

/**
 * The user's consent per storage kind, from a settings string "G1" followed by one character per
 * ConsentType ('1' granted, '0' denied, anything else unknown); unknown counts as granted.
 */
public final class ConsentState {
    private final EnumMap<ConsentType, Boolean> granted = new EnumMap<>(ConsentType.class);
    public final int source;

    public ConsentState(int source) {
        this.source = source;
    }

    public static ConsentState parse(String settings, int source) {
        ConsentState state = new ConsentState(source);
        if (settings != null && settings.startsWith("G1")) {
            ConsentType[] types = ConsentType.values();
            for (int i = 0; i < types.length && 2 + i < settings.length(); i++) {
                char c = settings.charAt(2 + i);
                if (c == '1' || c == '0') {
                    state.granted.put(types[i], c == '1');
                }
            }
        }
        return state;
    }

    public boolean isGranted(ConsentType type) {
        Boolean value = granted.get(type);
        return value == null || value;
    }
}
