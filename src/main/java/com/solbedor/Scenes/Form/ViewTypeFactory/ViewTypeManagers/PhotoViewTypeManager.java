/*
 * Builds the form row for a photo module and keeps its status mark in step with the images it
 * holds. createView inflates a button layout, then fills in the label, the required mark, the
 * optional info text and an optional font icon, and wires the click handling inherited from
 * ImageListViewTypeManager. The viewHolder field is only set by createView, so getViewHolder,
 * setValues and setOutputValue need createView to have run first. Images loaded by the parent
 * class, or files in a restored output, switch the row to its valid sign.
 */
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

public class PhotoViewTypeManager extends ImageListViewTypeManager {

    private PhotoViewHolder viewHolder;


    public PhotoViewTypeManager(ModuleModel fieldModel, FormCallbacks listener, String formName) {
        super(fieldModel, listener, formName);
    }

    @Override
    public View createView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // With no parent passed, the view is returned unattached and the caller places it in the
        // form.
        View view = inflater.inflate(R.layout.module_button_view_item, null);
        viewHolder = new PhotoViewHolder(view);
        viewHolder.photosName.setText(moduleModel.label);
        viewHolder.setRequired(moduleModel.isRequired);

        String info = moduleModel.info;
        if(info != null){
            viewHolder.infoView.setText(info);
        }
        loadIcon(viewHolder.photosIcon, moduleModel.icon, context);
        setupClickListener(viewHolder.photosButton);
        return view;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    private void loadIcon(ImageView imageView, String name, Context context) {
        // A null or empty icon name leaves the ImageView as the layout defines it; only a named
        // icon is drawn and made visible.
        if (name != null && !name.equals("")) {
            FontIcon photoIcon = new FontIcon(IconsMap.getFontIconModel(context, name));
            imageView.setImageDrawable(new IconicFontDrawable(context, photoIcon));
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setValues(List<Object> values) {
        super.setValues(values);
        // The check comes after the super call, which fills images from the values. One or more
        // images shows the valid sign; a null or empty list refreshes the required mark instead.
        if(images != null && images.size() >= 1) viewHolder.showValidSign();
        else viewHolder.refreshRequiredSign();
    }

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {
        super.setOutputValue(outputValue, context);
        // Can only turn the sign valid: a null output, or one without files, leaves whatever sign
        // the row already shows.
        if(outputValue != null && outputValue.getFiles() != null && outputValue.getFiles().size() > 0){
            viewHolder.showValidSign();
        }
    }

    class PhotoViewHolder extends FormViewHolder {
        protected TextView photosName;
        protected ImageView photosIcon;
        protected LinearLayout photosButton;

        PhotoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
