/*
 * Binds a detail row that shows a label and a text value built from the model's value list,
 * filling in the text after the base class's bind runs. In updateEmptyState, an empty list hides
 * the value container and gives the label the disabled color; otherwise the container is shown and
 * the label uses the primary color.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.binders;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.TextViewHolder;

public class TextRow extends FieldBinder {
    private TextViewHolder holder;
    public TextRow(RecyclerView.ViewHolder holder, ModuleDetailModel model, ModuleActionListener modelViewer) {
        super(holder, model, modelViewer);
        this.holder = (TextViewHolder) holder;
    }

    @Override
    protected void bindLabel() {
        holder.labelView.setText(model.label);
    }

    /**
     * Puts a space before each value, so ["a", "b"] becomes " a b". An empty list leaves the
     * string empty, and "---" is shown instead.
     */
    private void showValues() {
        String toShow = "";

        for (String value : model.values) {
            toShow += " " + value;
        }

        if (toShow.equals("")) {
            toShow = "---";
        }

        holder.value.setText(toShow);
    }
    @Override
    protected void updateEmptyState() {
        if (model.values.size() == 0) {
            holder.valueContainer.setVisibility(View.GONE);
            holder.labelView.setTextColor(
                    ContextCompat.getColor(holder.labelView.getContext(), R.color.textDisabledLightBackground));
        } else {
            holder.valueContainer.setVisibility(View.VISIBLE);
            holder.labelView.setTextColor(
                    ContextCompat.getColor(holder.labelView.getContext(), R.color.textPrimaryLightBackground));
        }
    }

    @Override
    public void bind() {
        super.bind();
        showValues();
    }
}
