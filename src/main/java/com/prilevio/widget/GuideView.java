package com.prilevio.widget;

import android.content.Context;
import android.view.View;

/**
 * 引导视图 (PetFragment only declares a field of this type).
 */
public class GuideView extends View {

    public GuideView(Context context) {
        super(context);
    }
}
