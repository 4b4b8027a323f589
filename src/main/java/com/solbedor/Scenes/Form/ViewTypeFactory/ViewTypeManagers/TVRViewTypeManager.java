package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;

import java.util.List;

import pl.zalnozo.fonticons.Icons.FontIcon;
import pl.zalnozo.fonticons.Icons.IconicFontDrawable;
import pl.zalnozo.fonticons.Icons.IconsMap;

public class TVRViewTypeManager extends BaseViewTypeManager {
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

    protected TVRViewTypeManager() {
        super(null, null, null);
    }

    @Override
    protected void setupClickListener(LinearLayout btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads item and items when the click happens, so values set later through
                // setItems are the ones passed.
                callback.onItemSelected(item, items);
            }
        });
    }

    /**
     * Must run before setItems or getViewHolder, which use the holder created here. Each call
     * replaces the previous holder.
     */
    @Override
    public View createView(Context context) {
        // With a null root, layout params on the layout's root element are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.module_button_view_item, null);
        tvrViewHolder = new TVRViewHolder(view);

        tvrViewHolder.tvrName.setText(item.label);
        if (item.info != null) ((TVRViewHolder) tvrViewHolder).infoView.setText(item.info);
        tvrViewHolder.setRequired(item.isRequired);
        setIcon(tvrViewHolder.tvrIcon, item.icon, context);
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
    public void setItems(List<Object> items) {
        super.setItems(items);
        // Null or empty items hide the row, and one or more items show it.
        if (this.items == null || this.items.size() < 1) tvrViewHolder.hide();
        else tvrViewHolder.show();
    }

    @Override
    public FormViewHolder getViewHolder() {
        return tvrViewHolder;
    }
}
