package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;

import java.util.List;

import pl.zalnozo.fonticons.Icons.FontIcon;
import pl.zalnozo.fonticons.Icons.IconicFontDrawable;
import pl.zalnozo.fonticons.Icons.IconsMap;

/**
 * A button row holding a list of images, like the photo row. ViewTypeCreator maps "TVR" to
 * OcrDetectorViewTypeManager, so nothing creates this one.
 */
public class TVRViewTypeManager extends ImageListViewTypeManager {
    private TVRViewHolder tvrViewHolder;

    class TVRViewHolder extends FormViewHolder {
        @BindView(R.id.moduleBtn)
        protected LinearLayout tvrBtn;
        @BindView(R.id.moduleIcon)
        protected ImageView tvrIcon;
        @BindView(R.id.moduleName)
        protected TextView tvrName;

        TVRViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    protected TVRViewTypeManager(ModuleModel moduleModel, FormCallbacks listener, String storageDir) {
        super(moduleModel, listener, storageDir);
    }

    @Override
    protected void setupClickListener(LinearLayout btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the module and images when the click happens, so values set later through
                // setValues are the ones passed.
                listener.showImages(moduleModel, images);
            }
        });
    }

    /**
     * Must run before setValues or getViewHolder, which use the holder created here. Each call
     * replaces the previous holder.
     */
    @Override
    public View createView(Context context) {
        // With a null root, layout params on the layout's root element are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.module_button_view_item, null);
        tvrViewHolder = new TVRViewHolder(view);

        tvrViewHolder.tvrName.setText(moduleModel.label);
        if (moduleModel.info != null) ((TVRViewHolder) tvrViewHolder).infoView.setText(moduleModel.info);
        tvrViewHolder.setRequired(moduleModel.isRequired);
        setIcon(tvrViewHolder.tvrIcon, moduleModel.icon, context);
        setupClickListener(tvrViewHolder.tvrBtn);
        return view;
    }

    private void setIcon(ImageView icon, String value, Context context) {
        // A null or empty icon name leaves the icon view as the layout defines it.
        if (value == null || value.equals("")) return;

        FontIcon fontIcon = new FontIcon(IconsMap.getFontIconModel(context, value));
        IconicFontDrawable iconicFontDrawable = new IconicFontDrawable(context, fontIcon);
        icon.setImageDrawable(iconicFontDrawable);
        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setValues(List<Object> items) {
        super.setValues(items);
        // No images bring back the required sign, one or more show the valid sign.
        if (images == null || images.size() < 1) tvrViewHolder.refreshRequiredSign();
        else tvrViewHolder.showValidSign();
    }

    @Override
    public FormViewHolder getViewHolder() {
        return tvrViewHolder;
    }
}
