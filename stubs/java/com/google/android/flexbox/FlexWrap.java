// Stand-in for flexbox-layout (com.google.android.flexbox), which no registry serves: only the members this app calls.
package com.google.android.flexbox;

public final class FlexWrap {
    /** Items that do not fit on the current line go on to the next one. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
