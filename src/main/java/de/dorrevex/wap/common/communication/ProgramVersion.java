/*
 * Parses, prints and compares three-part version numbers.
 */
package de.dorrevex.wap.common.communication;

/**
 * A version "major.minor.patch"; client and server fit together while major and minor are the same.
 */
public class ProgramVersion {

    private int major;
    private int minor;
    private int patch;

    public ProgramVersion() {}

    public ProgramVersion(final int major, final int minor, final int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static ProgramVersion fromString(final String version) {
        // "1.4.2" gives 1, 4 and 2. Surrounding spaces are trimmed and parts after the third are
        // ignored. Fewer than three parts throw ArrayIndexOutOfBoundsException, and a part that is
        // not a number throws NumberFormatException.
        String[] parts = version.trim().split("\\.");
        return new ProgramVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    public boolean isCompatibleTo(final ProgramVersion other) {
        // Patch is ignored, so 1.4.2 fits 1.4.7 but not 1.5.0, and null fits nothing.
        return other != null && major == other.major && minor == other.minor;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
