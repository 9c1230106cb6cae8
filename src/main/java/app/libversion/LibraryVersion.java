/*
 * Immutable pair of a library name and its version string, compared and hashed by both fields so
 * it can sit in hash sets; a null version is rejected when the object is built.
 */
package app.libversion;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) o;
            if (libraryName.equals(other.libraryName) && version.equals(other.version)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Runs the name hash through the prime 1000003 before XOR-ing in the version hash, which
        // keeps it consistent with equals, since both use the same two fields.
        int h = (libraryName.hashCode() ^ 1000003) * 1000003;
        return version.hashCode() ^ h;
    }

    @Override
    public final String toString() {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }
}
