package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;

import java.util.List;

import pl.zalnozo.fonticons.Icons.FontIcon;
import pl.zalnozo.fonticons.Icons.IconicFontDrawable;
import pl.zalnozo.fonticons.Icons.IconsMap;

/**
 * Builds the form row for a signature module. createView inflates the shared button layout, fills
 * in the label, required mark, info text and optional icon, then attaches its own click handler
 * through formListener. hasValue decides the row's sign after setValues, and a restored output
 * with files also marks it valid. The viewHolder field exists only after createView, so every
 * method that touches the sign must be called after it.
 */
public class SignatureViewTypeManager extends ImageListViewTypeManager {

    private SignatureViewHolder viewHolder;
    /**
     * Holds the same listener that was passed to the parent constructor, so the click handler can
     * call openDocumentScanner, the signature pad's launcher.
     */
    private FormCallbacks formListener;

    public SignatureViewTypeManager(ModuleModel fieldModel, FormCallbacks listener, String formName) {
        super(fieldModel, listener, formName);
        formListener = listener;
    }

    @Override
    public boolean hasValue() {
        // A value counts only when the first entry is non-null. For example, a null list, an empty
        // list, or a list whose first entry is null all give false, while a list starting with a
        // real entry gives true. Entries after the first are not checked.
        return images != null && images.size() != 0 && images.get(0) != null;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public View createView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.module_button_view_item, null);
        viewHolder = new SignatureViewHolder(view);
        viewHolder.signatureName.setText(moduleModel.label);
        viewHolder.setRequired(moduleModel.isRequired);

        String info = moduleModel.info;
        if(info != null){
            viewHolder.infoView.setText(info);
        }
        loadIcon(viewHolder.signatureIcon, moduleModel.icon, context);
        // The override of setupClickListener in this class is the one used, so taps go to
        // openDocumentScanner.
        setupClickListener(viewHolder.signatureButton);
        return view;
    }

    private void loadIcon(ImageView imageView, String name, Context context) {
        // Nothing is drawn for a null or empty name; the ImageView stays as the layout set it.
        if (name != null && !name.equals("")) {
            FontIcon signatureIcon = new FontIcon(IconsMap.getFontIconModel(context, name));
            imageView.setImageDrawable(new IconicFontDrawable(context, signatureIcon));
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the inherited click handling: opens the signature pad with the module only, not the
     * images already held.
     */
    @Override
    protected void setupClickListener(LinearLayout button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formListener.openDocumentScanner(moduleModel);
            }
        });
    }

    @Override
    public void setValues(List<Object> values) {
        super.setValues(values);
        // Runs after the super call has filled images. Unlike the photo row, it uses hasValue, so
        // a list whose first entry is null refreshes the required mark instead of showing the
        // valid sign.
        if(!hasValue())  viewHolder.refreshRequiredSign();
        else viewHolder.showValidSign();
    }

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {
        super.setOutputValue(outputValue, context);
        // This path only sets the valid sign; a null output or one with no files leaves the
        // current sign in place.
        if(outputValue != null && outputValue.getFiles() != null && outputValue.getFiles().size() > 0){
            viewHolder.showValidSign();
        }
    }

    class SignatureViewHolder extends FormViewHolder {
        protected TextView signatureName;
        protected ImageView signatureIcon;
        protected LinearLayout signatureButton;

        SignatureViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
