/*
 * Receives the dialog fragment that raised a done or cancel action.
 */
package com.prilevio.widget.dialog;

public interface ActionListener {
    void onDoneClick(BaseDialogFragment dialog);
    void onCancelClick(BaseDialogFragment dialog);
}
