/*
 * Builds a single-column picker as a fragment dialog, either as a Dialog or as an embedded view.
 * Its content comes from static fields that the newInstance variants write and that are read when
 * the dialog or view is created, so the most recent call decides what every later-created instance
 * shows. getSelectedItem reads whichever picker was built last.
 */
package com.prilevio.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevio.R;

import java.util.List;

import top.defaults.view.PickerView;
import top.defaults.view.PickerViewDialog;

public class SimplePickerDialog extends BaseDialogFragment {
    private PickerView pickerView;
    /**
     * Static, so it is shared by all instances; each newInstance variant that takes an alias
     * overwrites it.
     */
    private static String mAlias;
    private static List<Item> mDataList;

    /**
     * Leaves the alias and the list untouched, so any values from an earlier call are used again.
     */
    public static SimplePickerDialog newInstance(int dialogType, ActionListener actionListener) {
        return BaseDialogFragment.newInstance(SimplePickerDialog.class, dialogType, actionListener);
    }

    public static SimplePickerDialog newInstance(int dialogType, ActionListener actionListener, List<Item> dataList, String alias ) {
        mAlias = alias;
        mDataList = dataList;
        return BaseDialogFragment.newInstance(SimplePickerDialog.class, dialogType, actionListener);
    }

    public static SimplePickerDialog newInstance(int dialogType, ActionListener actionListener,String alias) {
        mAlias = alias;
        // Clears any earlier list so that the alias alone decides the items.
        mDataList = null;
        return BaseDialogFragment.newInstance(SimplePickerDialog.class, dialogType, actionListener);
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        PickerViewDialog dialog = new PickerViewDialog(getActivity());
        dialog.setContentView(R.layout.dialog_simple_picker);

        pickerView = dialog.findViewById(R.id.pickerView);
        // The explicit list wins. Otherwise the alias "job" or "income" picks a built-in list, and
        // any other alias, or none (as after the process was restarted), leaves the picker empty.
        if(mDataList != null) {
            pickerView.setItems(mDataList, null);
        }else if("job".equals(mAlias)){
            pickerView.setItems(Item.getJobs(), null);
        }else if("income".equals(mAlias)){
            pickerView.setItems(Item.getIncomes(), null);
        }

        attachActions(dialog.findViewById(R.id.done), dialog.findViewById(R.id.cancel));
        return dialog;
    }

    @Override
    public @Nullable
    View createView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simple_picker, container, false);
        this.pickerView = view.findViewById(R.id.pickerView);
        // Makes the same choice as createDialog, so both display paths show the same items.
        if(mDataList != null) {
            pickerView.setItems(mDataList, null);
        }else if("job".equals(mAlias)){
            pickerView.setItems(Item.getJobs(), null);
        }else if("income".equals(mAlias)){
            pickerView.setItems(Item.getIncomes(), null);
        }
        attachActions(view.findViewById(R.id.done), view.findViewById(R.id.cancel));
        return view;
    }

    public Item getSelectedItem() {
        // pickerView is assigned only in createDialog or createView, so this must not be called
        // before one of them runs.
        return pickerView.getSelectedItem(Item.class);
    }
    public void setDatas(List<Item> dataList) {
        // Also replaces the shared list, so instances created later through the first newInstance
        // variant will show these items too.
        mDataList = dataList;
        pickerView.setItems(mDataList,null);
    }
    public static String getAlias() {
        return mAlias;
    }
}
