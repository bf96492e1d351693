// Stand-in for PickerView (top.defaults.view), which no registry serves: only the members this app calls.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Year, month and day columns choosing a date between a start and an end date.
 */
public class DateTimePickerView extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private Calendar startDate = new GregorianCalendar(1900, Calendar.JANUARY, 1);
    private Calendar endDate = new GregorianCalendar(2100, Calendar.DECEMBER, 31);
    private Calendar selectedDate = Calendar.getInstance();

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    /**
     * This stub always shows just year, month and day columns, built from platform NumberPicker
     * wheels, and reads no attributes, unlike the library's DateTimePickerView, whose type
     * attribute can also give hour and minute columns.
     */
    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = yearPicker.getValue();
                int month = monthPicker.getValue() - 1;
                Calendar firstOfMonth = new GregorianCalendar(year, month, 1);
                int day = Math.min(dayPicker.getValue(), firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
                selectedDate = new GregorianCalendar(year, month, day);
                refresh();
            }
        };
        yearPicker = addColumn(context, listener);
        monthPicker = addColumn(context, listener);
        dayPicker = addColumn(context, listener);
        refresh();
    }

    private NumberPicker addColumn(Context context, NumberPicker.OnValueChangeListener listener) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(listener);
        addView(picker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    public void setStartDate(Calendar date) {
        startDate = dayOf(date);
        refresh();
    }

    public void setEndDate(Calendar date) {
        endDate = dayOf(date);
        refresh();
    }

    public void setSelectedDate(Calendar date) {
        selectedDate = dayOf(date);
        refresh();
    }

    public Calendar getSelectedDate() {
        return (Calendar) selectedDate.clone();
    }

    private static Calendar dayOf(Calendar date) {
        return new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    /** Keeps the selection within [start, end] and sets each column's range and value from it. */
    private void refresh() {
        if (selectedDate.before(startDate)) {
            selectedDate = (Calendar) startDate.clone();
        }
        if (selectedDate.after(endDate)) {
            selectedDate = (Calendar) endDate.clone();
        }
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        boolean startYear = year == startDate.get(Calendar.YEAR);
        boolean endYear = year == endDate.get(Calendar.YEAR);
        boolean startMonth = startYear && month == startDate.get(Calendar.MONTH);
        boolean endMonth = endYear && month == endDate.get(Calendar.MONTH);
        setColumn(yearPicker, startDate.get(Calendar.YEAR), endDate.get(Calendar.YEAR), year);
        setColumn(monthPicker, startYear ? startDate.get(Calendar.MONTH) + 1 : 1,
                endYear ? endDate.get(Calendar.MONTH) + 1 : 12, month + 1);
        setColumn(dayPicker, startMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? endDate.get(Calendar.DAY_OF_MONTH) : selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH));
    }

    private static void setColumn(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
    }
}
