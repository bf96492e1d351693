// Stand-in for flexbox-layout (com.google.android.flexbox), which no registry serves: only the members this app calls.
package com.google.android.flexbox;

public final class FlexDirection {
    /** Lines run left to right, one under another. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
