// Stand-in for PickerView (top.defaults.view), which no registry serves: only the members this app calls.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

/**
 * A scrolling column of items with one selected (the middle row), built on NumberPicker.
 */
public class PickerView extends FrameLayout {

    /** An entry of the column, shown by its text. */
    public interface PickerItem {
        String getText();
    }

    /** Told when the selected row changes. */
    public interface OnSelectedItemChangedListener {
        void onSelectedItemChanged(PickerView pickerView, int previousPosition, int selectedItemPosition);
    }

    private final NumberPicker picker;
    private List<? extends PickerItem> items = Collections.emptyList();
    private OnSelectedItemChangedListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onSelectedItemChanged(PickerView.this, oldVal, newVal);
                }
            }
        });
        addView(picker, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setItems(items, null);
    }

    /** Shows items with the first one selected; listener (may be null) hears later changes. */
    public void setItems(List<? extends PickerItem> items, OnSelectedItemChangedListener listener) {
        this.items = items == null ? Collections.<PickerItem>emptyList() : items;
        this.listener = listener;
        String[] texts = new String[Math.max(1, this.items.size())];
        texts[0] = "";
        for (int i = 0; i < this.items.size(); i++) {
            texts[i] = this.items.get(i).getText();
        }
        // The old labels must go before the range shrinks below their count.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    /** The selected item, or null when there are none. */
    public <T extends PickerItem> T getSelectedItem(Class<T> cls) {
        if (items.isEmpty()) {
            return null;
        }
        return cls.cast(items.get(picker.getValue()));
    }
}
