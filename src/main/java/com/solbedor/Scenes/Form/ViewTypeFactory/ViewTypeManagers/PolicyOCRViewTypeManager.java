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
 * Builds the form row for a policy module, which uses the same button layout as the photo row.
 * Tapping it opens the photo viewer instead of the inherited click action. createView inflates the
 * layout, fills in the label, required mark, info text and optional icon, then attaches the click
 * handler. The single viewHolder is set only there, so the value setters and getViewHolder depend
 * on createView having run. The row's mark turns valid once images are held or a restored output
 * carries files.
 */
public class PolicyOCRViewTypeManager extends ImageListViewTypeManager {

    private PolicyViewHolder viewHolder;

    public PolicyOCRViewTypeManager(ModuleModel fieldModel, final FormCallbacks formListener, String formName) {
        super(fieldModel, formListener, formName);
    }

    @Override
    protected void setupClickListener(LinearLayout button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openPhotoViewer(moduleModel, images);
            }
        });
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public View createView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.module_button_view_item, null);
        viewHolder = new PolicyViewHolder(view);
        viewHolder.photosName.setText(moduleModel.label);
        viewHolder.setRequired(moduleModel.isRequired);

        String info = moduleModel.info;
        if(info != null){
            viewHolder.infoView.setText(info);
        }
        loadIcon(viewHolder.photosIcon, moduleModel.icon, context);
        // Because setupClickListener is overridden above, this call attaches the photo-viewer
        // handler, not the parent's.
        setupClickListener(viewHolder.photosButton);
        return view;
    }

    private void loadIcon(ImageView imageView, String name, Context context) {
        // Null and empty names both skip the icon, so the ImageView keeps the visibility the
        // layout gives it.
        if (name != null && !name.equals("")) {
            FontIcon photoIcon = new FontIcon(IconsMap.getFontIconModel(context, name));
            imageView.setImageDrawable(new IconicFontDrawable(context, photoIcon));
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setValues(List<Object> values) {
        super.setValues(values);
        // images is filled by the super call, so this test must follow it. An empty or null list
        // refreshes the required mark; one image or more shows the valid sign.
        if(images != null && images.size() >= 1) viewHolder.showValidSign();
        else viewHolder.refreshRequiredSign();
    }

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {
        super.setOutputValue(outputValue, context);
        // Only ever sets the valid sign; a null output or an empty file list does not reset it.
        if(outputValue != null && outputValue.getFiles() != null && outputValue.getFiles().size() > 0){
            viewHolder.showValidSign();
        }
    }

    class PolicyViewHolder extends FormViewHolder {
        protected TextView photosName;
        protected ImageView photosIcon;
        protected LinearLayout photosButton;

        PolicyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
