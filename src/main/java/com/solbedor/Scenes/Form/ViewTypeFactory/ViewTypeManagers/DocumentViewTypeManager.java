/*
 * Shows a document form field as a tappable button row with its label, optional info text and a
 * font icon, and switches the row to the valid sign once images are present. createView must run
 * first, because it builds the holder that setValues and setOutputValue later write to. A tap
 * hands the module and the inherited image list to the form callbacks' photo viewer.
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

public class DocumentViewTypeManager extends ImageListViewTypeManager {

    /**
     * Set by createView and null before it; getViewHolder returns this same instance.
     */
    private DocumentViewHolder viewHolder;

    public DocumentViewTypeManager(ModuleModel moduleModel, FormCallbacks listener, String projectApi) {
        super(moduleModel, listener, projectApi);
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_button_view_item, null);

        viewHolder = new DocumentViewHolder(view);
        viewHolder.documentName.setText(moduleModel.label);
        viewHolder.setRequired(moduleModel.isRequired);

        if (moduleModel.info != null) {
            viewHolder.infoView.setText(moduleModel.info);
        }
        loadIcon(viewHolder.documentIcon, moduleModel.icon, context);
        setupClickListener(viewHolder.documentBtn);
        return view;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Leaves the icon view as the layout defines it when no icon name is set; otherwise IconsMap
     * resolves the name into a font drawable and the view is made visible.
     */
    private void loadIcon(ImageView imageView, String tmpName, Context context) {
        if (tmpName == null || tmpName.equals("")) return;

        FontIcon icon = new FontIcon(IconsMap.getFontIconModel(context, tmpName));
        Drawable drawable = new IconicFontDrawable(context, icon);
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupClickListener(LinearLayout documentBtn) {
        documentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // images is read at click time, so the viewer gets whatever list the latest setter
                // left behind.
                listener.openPhotoViewer(moduleModel, images);
            }
        });
    }

    @Override
    public void setValues(List<Object> values) {
        super.setValues(values);
        // The check runs after the parent call, so whatever that call leaves in images decides the
        // sign: one image or more shows the valid sign, and an empty or null list falls back to
        // the required sign.
        if (images != null && images.size() >= 1) {
            viewHolder.showValidSign();
        } else {
            viewHolder.refreshRequiredSign();
        }
    }

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {
        super.setOutputValue(outputValue, context);
        // This only ever adds the valid sign; an output without files leaves the current sign
        // unchanged.
        if (outputValue != null && outputValue.getFiles() != null && outputValue.getFiles().size() > 0) {
            viewHolder.showValidSign();
        }
    }

    class DocumentViewHolder extends FormViewHolder {

        protected LinearLayout documentBtn;

        protected ImageView documentIcon;

        protected TextView documentName;

        DocumentViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
