/*
 * Empty subclass of AnimationDrawable that adds no behavior of its own.
 */
package com.prilevio.widget;

import android.graphics.drawable.AnimationDrawable;

public class MyFrameAnimation extends AnimationDrawable {
}
