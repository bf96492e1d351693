// Stand-in for PickerView (top.defaults.view), which no registry serves: only the members this app calls.
package top.defaults.view;

import java.util.List;

/**
 * A node of an administrative division tree (province, city, district), shown by its text.
 */
public interface Division extends PickerView.PickerItem {
    String getName();

    List<? extends Division> getChildren();

    Division getParent();
}
