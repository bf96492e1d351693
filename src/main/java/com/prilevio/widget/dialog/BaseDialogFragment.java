package com.prilevio.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the picker dialogs. Shown with show(...) it is the dialog built by createDialog; added
 * as a plain fragment it shows the view from createView. Its done and cancel buttons report to
 * the ActionListener given to newInstance and close it.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private ActionListener actionListener;

    /**
     * The request code is kept in the arguments under "type".
     */
    public static <T extends BaseDialogFragment> T newInstance(Class<T> dialogClass, int requestCode, ActionListener actionListener) {
        T dialog;
        try {
            dialog = dialogClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Bundle args = new Bundle();
        args.putInt("type", requestCode);
        dialog.setArguments(args);
        ((BaseDialogFragment) dialog).actionListener = actionListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // As a dialog the content comes from createDialog; a view here would replace it.
        if (getShowsDialog()) {
            return null;
        }
        return createView(inflater, container, savedInstanceState);
    }

    protected abstract Dialog createDialog(Bundle savedInstanceState);

    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState);

    protected void attachActions(View done, View cancel) {
        done.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onDoneClick(this);
            }
            dismiss();
        });
        cancel.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onCancelClick(this);
            }
            dismiss();
        });
    }
}
