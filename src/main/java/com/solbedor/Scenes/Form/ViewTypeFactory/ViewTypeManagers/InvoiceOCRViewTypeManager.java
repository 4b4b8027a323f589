/*
 * Shows an invoice form field as a button row with its label, optional info and a font icon. A tap
 * passes the module and the inherited image list to the form callbacks' photo viewer. The sign
 * follows the images: setValues shows the valid sign when images are present, and setOutputValue
 * shows it when the output carries files. createView builds the holder the setters rely on, so it
 * must come first.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class InvoiceOCRViewTypeManager extends ImageListViewTypeManager {

    /**
     * Null until createView runs.
     */
    private InvoiceViewHolder viewHolder;

    public InvoiceOCRViewTypeManager(ModuleModel moduleModel, FormCallbacks listener, String projectPath) {
        super(moduleModel, listener, projectPath);
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_button_view_item, null);
        viewHolder = new InvoiceViewHolder(view);
        viewHolder.photosName.setText(moduleModel.label);
        viewHolder.setRequired(moduleModel.isRequired);

        if (moduleModel.info != null) {
            viewHolder.infoView.setText(moduleModel.info);
        }

        loadIcon(viewHolder.photosIcon, moduleModel.icon, context);
        setupClickListener(viewHolder.photosButton);
        return view;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    protected void setupClickListener(LinearLayout linearLayout) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // images is read when the row is tapped, not when the listener is attached.
                listener.openPhotoViewer(moduleModel, images);
            }
        });
    }

    class InvoiceViewHolder extends FormViewHolder {

        protected LinearLayout photosButton;

        protected ImageView photosIcon;

        protected TextView photosName;

        InvoiceViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private void loadIcon(ImageView icon, String name, Context context) {
        // A null or empty name keeps the icon's layout-defined state; otherwise IconsMap resolves
        // the name into a drawable and the view is shown.
        if (name == null || name.equals("")) return;
        FontIcon fontIcon = new FontIcon(IconsMap.getFontIconModel(context, name));
        Drawable drawable = new IconicFontDrawable(context, fontIcon);
        icon.setImageDrawable(drawable);
        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setValues(List<Object> values) {
        super.setValues(values);
        // Checked after the parent call: for example, two images give the valid sign and an empty
        // list gives the required sign.
        if (images != null && images.size() >= 1) {
            viewHolder.showValidSign();
        } else {
            viewHolder.refreshRequiredSign();
        }
    }

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {
        super.setOutputValue(outputValue, context);
        // The files check only ever adds the valid sign and never clears it.
        if (outputValue != null && outputValue.getFiles() != null && outputValue.getFiles().size() > 0) {
            viewHolder.showValidSign();
        }
    }
}
