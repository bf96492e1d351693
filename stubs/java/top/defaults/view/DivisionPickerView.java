// Stand-in for PickerView (top.defaults.view), which no registry serves: only the members this app calls.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Linked columns picking a division: the first lists the given divisions, each next column lists
 * the children of the one selected before it (province, city, district). A column with nothing to
 * list is hidden.
 */
public class DivisionPickerView extends LinearLayout {
    private static final int COLUMNS = 3;

    private final PickerView[] columns = new PickerView[COLUMNS];

    private final PickerView.OnSelectedItemChangedListener linker = new PickerView.OnSelectedItemChangedListener() {
        @Override
        public void onSelectedItemChanged(PickerView pickerView, int previousPosition, int selectedItemPosition) {
            for (int i = 0; i < COLUMNS - 1; i++) {
                if (columns[i] == pickerView) {
                    fillFrom(i + 1);
                }
            }
        }
    };

    public DivisionPickerView(Context context) {
        this(context, null);
    }

    public DivisionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < COLUMNS; i++) {
            columns[i] = new PickerView(context);
            addView(columns[i], new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setDivisions(List<? extends Division> divisions) {
        show(0, divisions);
        fillFrom(1);
    }

    /** Refills column {@code index} and the ones after it from the selections before them. */
    private void fillFrom(int index) {
        for (int i = index; i < COLUMNS; i++) {
            Division parent = columns[i - 1].getVisibility() == VISIBLE
                    ? columns[i - 1].getSelectedItem(Division.class) : null;
            show(i, parent == null ? null : parent.getChildren());
        }
    }

    private void show(int index, List<? extends Division> divisions) {
        columns[index].setItems(divisions, linker);
        columns[index].setVisibility(divisions == null || divisions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The selection of the last shown column, or null when nothing is listed. */
    public Division getSelectedDivision() {
        for (int i = COLUMNS - 1; i >= 0; i--) {
            if (columns[i].getVisibility() == VISIBLE) {
                return columns[i].getSelectedItem(Division.class);
            }
        }
        return null;
    }
}
