// Stand-in for flexbox-layout (com.google.android.flexbox), which no registry serves: only the members this app calls.
package com.google.android.flexbox;

public final class AlignItems {
    /** Items are centred across the line (vertically in a row). */
    public static final int CENTER = 2;

    private AlignItems() {
    }
}
