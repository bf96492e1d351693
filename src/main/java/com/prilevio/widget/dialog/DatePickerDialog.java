/*
 * Date picker fragment with two builders. createDialog builds a standalone PickerViewDialog
 * limited to dates between 60 and 12 years before today, preselecting 18 years ago. createView
 * inflates the same layout as a plain view without those limits. Both hook up the done and cancel
 * views through attachActions. getSelectedDate reads the picker from whichever builder ran, so one
 * of them must have run first.
 */
package com.prilevio.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevio.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import top.defaults.view.DateTimePickerView;
import top.defaults.view.PickerViewDialog;

public class DatePickerDialog extends BaseDialogFragment {

    private DateTimePickerView datePicker;

    /**
     * Delegates to BaseDialogFragment.newInstance with this class, the request code and the
     * listener for done and cancel.
     */
    public static DatePickerDialog newInstance(int requestCode, ActionListener actionListener) {
        return BaseDialogFragment.newInstance(DatePickerDialog.class, requestCode, actionListener);
    }

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        PickerViewDialog dialog = new PickerViewDialog(getActivity());
        dialog.setContentView(R.layout.dialog_date_picker);

        datePicker = (DateTimePickerView) dialog.findViewById(R.id.datePicker);

        // Set the maximum or minimum date.
        int endYear = Calendar.getInstance().get(Calendar.YEAR) - 12;
        // The bounds keep today's month and day and shift only the year. If this year is Y, the
        // range runs from Y-60 to Y-12, and the selection starts at Y-18, inside it.
        // GregorianCalendar is lenient by default, so 29 February in a non-leap target year rolls
        // over to 1 March.
        int beginYear = Calendar.getInstance().get(Calendar.YEAR) - 60;
        int selectYear = Calendar.getInstance().get(Calendar.YEAR) - 18;

        datePicker.setEndDate(new GregorianCalendar(endYear, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE)));
        datePicker.setStartDate(new GregorianCalendar(beginYear, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        // 聚焦的时间默认显示不能超过结束时间
        datePicker.setSelectedDate(new GregorianCalendar(selectYear, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

        attachActions(dialog.findViewById(R.id.done), dialog.findViewById(R.id.cancel));

        return dialog;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        datePicker = (DateTimePickerView) view.findViewById(R.id.datePicker);

        attachActions(view.findViewById(R.id.done), view.findViewById(R.id.cancel));

        return view;
    }

    public Calendar getSelectedDate() {
        return datePicker.getSelectedDate();
    }
}
