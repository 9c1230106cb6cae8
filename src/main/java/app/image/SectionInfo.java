/*
 * Mutable section record that the adapter and header access under the sections lock.
 */
package app.image;

import java.util.ArrayList;

public final class SectionInfo {
    public boolean selected;

    public String title;

    public ArrayList items;

    public int offset;
}
