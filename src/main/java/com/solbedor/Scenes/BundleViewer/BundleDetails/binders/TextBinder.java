/*
 * Shows a text field whose first value is a JSON object: Gson parses it, and its "name" property
 * becomes the value text. FieldBinder.bind runs first, setting the label and, when values is
 * empty, greying the label and hiding the value container, or restoring both otherwise.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.binders;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.TextViewHolder;

public class TextBinder extends FieldBinder {

    private TextViewHolder holder;

    public TextBinder(RecyclerView.ViewHolder viewHolder, ModuleDetailModel model, ModuleActionListener listener) {
        super(viewHolder, model, listener);
        this.holder = (TextViewHolder)viewHolder;
    }

    private void bindText() {
        // With no values, the text view is left untouched and the hidden container keeps whatever
        // text it had.
        if(model.values.size() == 0)
            return;

        // Only the first value is read; any further values are ignored.
        String value = model.values.get(0);
        ParsedName parsedName = parseName(value);
        // Example: {"name":"Site A"} shows Site A. A JSON object without name sets null, and Gson
        // returns null for an empty string, which also sets null.
        holder.value.setText(parsedName != null ? parsedName.getName() : null);
    }

    @Override
    protected void updateEmptyState() {

        if(model.values.size() == 0) {
            holder.valueContainer.setVisibility(View.GONE);
            holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(),R.color.textDisabledLightBackground));
        } else {
            holder.valueContainer.setVisibility(View.VISIBLE);
            holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(),R.color.textPrimaryLightBackground));
        }

    }

    @Override
    public void bind() {
        super.bind();
        bindText();
    }

    @Override
    protected void bindLabel() {
        holder.labelView.setText(model.label);
    }

    private ParsedName parseName(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ParsedName.class);
    }

    private class ParsedName {

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }

}
