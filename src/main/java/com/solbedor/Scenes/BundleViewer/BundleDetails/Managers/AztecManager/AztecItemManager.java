/*
 * Binds one row, holding a label and an icon, for a module of type TVR, PVR or Aztec, using
 * FieldBinder's shared model and listener. Tapping the icon either forwards the model through
 * onModuleUpdated or joins the Aztec values into one string for openLink. Rows with no URLs and no
 * values are greyed and lose the icon.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AztecManager;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.AztecViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.FieldBinder;

public class AztecItemManager extends FieldBinder {

  private AztecViewHolder holder;

  public AztecItemManager(RecyclerView.ViewHolder holder,
      ModuleDetailModel model,
      ModuleActionListener listener) {
    super(holder, model, listener);
    this.holder = (AztecViewHolder) holder;
  }

  private void showAztecFull() {
    // Skips the update when both lists are empty, matching the empty state, where the icon is
    // hidden anyway.
    if (model.urls.size() > 0 || model.values.size() > 0) {
      listener.onModuleUpdated(model);
    }
  }

  private void shareAztecValues() {
    String content = "";
    // Joins values with single spaces, e.g. ["A", "B", "C"] gives "A B C"; an empty list yields ""
    // and nothing is opened.
    for (int i = 0; i < model.values.size(); i++) {
      if (i == 0) {
        content += model.values.get(i);
      } else {
        content += " " + model.values.get(i);
      }
    }

    if (!content.equals("")) {
      listener.openLink(model.label, content);
    }
  }

  private View.OnClickListener createClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // The type is read at click time, so the current model decides; any type other than the
        // three cases is ignored.
        switch (model.type) {
        case "TVR":
        case "PVR":
          showAztecFull();
          break;
        case "Aztec":
          shareAztecValues();
          break;
        default:
        }
      }
    };
  }

  private void bindClickListener() {
    holder.icon.setOnClickListener(createClickListener());
  }

  @Override
  protected void bindLabel() {
    holder.labelView.setText(model.label);
  }

  // Override to disable behaviour when no values
  @Override
  protected void updateEmptyState() {
    if (model.urls.size() == 0 && model.values.size() == 0) {
      holder.icon.setVisibility(View.GONE);
      holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(), R.color.textDisabledLightBackground));
      int padding = (int) holder
          .container
          .getContext()
          .getResources()
          .getDimension(R.dimen.card_view_padding);

      holder.container.setPadding(padding, padding, padding, padding);
    } else {
      holder.icon.setVisibility(View.VISIBLE);
      holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(), R.color.textPrimaryLightBackground));
    }
  }

  /*
    Public Methods
   */

  @Override
  public void bind() {
    super.bind();
    bindClickListener();
  }
}
