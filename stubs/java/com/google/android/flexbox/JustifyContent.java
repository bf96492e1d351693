// Stand-in for flexbox-layout (com.google.android.flexbox), which no registry serves: only the members this app calls.
package com.google.android.flexbox;

public final class JustifyContent {
    /** Items are packed to the start of each line. */
    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
