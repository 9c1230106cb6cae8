/*
 * Builds one text line of library versions. The first part is formatted once at construction from
 * the given set, and a snapshot of a live set shared through the helper object is appended after
 * it. describe reads that live set under its own lock, and formatLibraries renders either set as
 * space-separated name/version tokens.
 */
package app.libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionSet {
    public final MultiHelper versionStore;
    public final String versionText;

    public LibraryVersionSet(Set<LibraryVersion> set, MultiHelper multiHelper) {
        this.versionText = formatLibraries(set);
        this.versionStore = multiHelper;
    }

    public final String describe() {
        String versionText = this.versionText;
        MultiHelper multiHelper = this.versionStore;
        Set<LibraryVersion> libraries;
        synchronized ((HashSet) multiHelper.target) {
            libraries = Collections.unmodifiableSet((HashSet) multiHelper.target);
        }
        if (libraries.isEmpty()) {
            return versionText;
        }
        StringBuilder sb = new StringBuilder().append(versionText).append(' ');
        Set<LibraryVersion> currentLibraries;
        synchronized ((HashSet) multiHelper.target) {
            // Copies the live set while holding its lock, so formatting walks a private snapshot
            // rather than the shared set.
            currentLibraries = Collections.unmodifiableSet(new HashSet<LibraryVersion>((HashSet) multiHelper.target));
        }
        return sb.append(formatLibraries(currentLibraries)).toString();
    }

    public static String formatLibraries(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        // Tokens follow the set's iteration order; e.g. entries a 1.2 and b 2.8 give "a/1.2
        // b/2.8", and an empty set gives an empty string.
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.libraryName);
            sb.append('/');
            sb.append(next.version);
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
