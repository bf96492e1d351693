/*
 * Declares the methods an implementing view is called with: a checked flag, an int settings value
 * and a no-argument contacts update.
 */
package com.prilevio.activity.my.view;

public interface ConcealContactsView {
    void onUpdateMySettings(boolean isChecked);

    void onQueryMySettings(int screenContacts);

    void onUpdateContacts();

}
