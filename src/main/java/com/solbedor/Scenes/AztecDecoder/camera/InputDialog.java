/*
 * Light-themed text-entry dialog with autocomplete suggestions; subclasses receive the entered
 * text through onSubmit when the send button is pressed. The constructor builds the whole dialog,
 * so show can be called right after construction, and the cancel button does not call onSubmit.
 */
package com.solbedor.Scenes.AztecDecoder.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solbedor.R;

public abstract class InputDialog {
    private MaterialDialog dialog;
    private Context context;
    private String suggestions[];
    private AutoCompleteTextView inputField;

    protected InputDialog(Context context, String suggestions[], int titleRes) {
        // context and suggestions must be set before the builder runs, because buildView reads
        // both while the dialog is being built.
        this.context = context;
        this.suggestions = suggestions;
        this.dialog = new MaterialDialog.Builder(context).theme(Theme.LIGHT).title(titleRes).customView(this.buildView(), false).positiveText(R.string.decoded_option_send).negativeText(R.string.dialog_cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // inputField was assigned by buildView during construction, so it is set by the
                // time the button can be pressed.
                onSubmit(inputField.getText().toString());
            }
        }).build();
    }

    private View buildView() {
        View alertDialog = LayoutInflater.from(this.context).inflate(R.layout.pairing_input_dialog, null);
        inputField = alertDialog.findViewById(R.id.inputET);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.context, android.R.layout.simple_list_item_1, this.suggestions);
        inputField.setAdapter(adapter);
        // Suggestions appear from the first typed character.
        inputField.setThreshold(1);
        return alertDialog;
    }

    public void show() {
        // Show the soft keyboard together with the dialog
        if (dialog.getWindow() != null) {
            // When the window is null no mode is set, and the dialog is still shown.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    public abstract void onSubmit(String data);
}
