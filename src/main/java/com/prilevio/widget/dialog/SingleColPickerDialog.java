/*
 * Shows a single-column picker whose items depend on a static type set by newInstance: 0 gives the
 * sex options and any other value gives the platform options. Both the Dialog path and the
 * embedded-view path apply the same choice, and getSelectedItem reads the picker built last.
 */
package com.prilevio.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevio.R;

import top.defaults.view.PickerView;
import top.defaults.view.PickerViewDialog;

public class SingleColPickerDialog extends BaseDialogFragment {
    private PickerView pickerView;
    /**
     * Static and shared, so the type from the latest newInstance call applies to every instance
     * created afterwards.
     */
    private static int mType;

    public static SingleColPickerDialog newInstance(int dialogType, ActionListener actionListener,int type) {
        mType = type;
        return BaseDialogFragment.newInstance(SingleColPickerDialog.class, dialogType, actionListener);
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        PickerViewDialog dialog = new PickerViewDialog(getActivity());
        dialog.setContentView(R.layout.dialog_simple_picker);

        getArguments().getInt("type");
        pickerView = dialog.findViewById(R.id.pickerView);

        // For example, type 1 or -1 both lead to the platform list.
        if(mType == 0){
            pickerView.setItems(Item.getSex(),null);
        }else{
            pickerView.setItems(Item.getPlatforms(),null);
        }
        attachActions(dialog.findViewById(R.id.done), dialog.findViewById(R.id.cancel));
        return dialog;
    }

    @Override
    public @Nullable
    View createView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simple_picker, container, false);
        this.pickerView = view.findViewById(R.id.pickerView);

        if(mType == 0){
            pickerView.setItems(Item.getSex(),null);
        }else{
            pickerView.setItems(Item.getPlatforms(),null);
        }
        attachActions(view.findViewById(R.id.done), view.findViewById(R.id.cancel));
        return view;
    }

    public Item getSelectedItem() {
        // Sex items carry ids 1 and 0, but both platform items keep id 0, so a platform choice has
        // to be read from its text. This works only after the picker view has been created.
        return pickerView.getSelectedItem(Item.class);
    }
}
