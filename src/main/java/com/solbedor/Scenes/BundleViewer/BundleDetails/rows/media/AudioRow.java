/*
 * Binds a detail row that plays audio: after the base bind, the row's icon gets a click listener
 * that looks up the first URL of type "Audio" and passes it, together with the model's label, to
 * the action listener's openAudio. The same lookup sets the empty state. Without an audio URL, the
 * icon is hidden, the label takes the disabled color and the container gets card padding on every
 * side; with one, the icon is shown in the primary color.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.rows.media;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.AudioViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.FieldBinder;

import java.util.ArrayList;

public class AudioRow extends FieldBinder {
    private AudioViewHolder holder;
    public AudioRow(RecyclerView.ViewHolder holder, ModuleDetailModel model, ModuleActionListener modelViewer) {
        super(holder, model, modelViewer);
        this.holder = (AudioViewHolder) holder;
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is looked up on every tap. An empty result means the model has no
                // "Audio" entry, and the tap is ignored.
                String audioUrl = findAudioUrl(model.urls);

                if (!audioUrl.equals("")) {
                    listener.openAudio(audioUrl, model.label);
                }
            }
        };
    }

    private void attachClickListener() {
        holder.icon.setOnClickListener(createClickListener());
    }

    @Override
    public void bind() {
        super.bind();
        attachClickListener();
    }

    @Override
    protected void bindLabel() {
        holder.labelView.setText(model.label);
    }

    /**
     * Returns the URL of the first entry whose type equals "Audio" exactly, or an empty string
     * when none matches. Callers test for the empty string, not for null.
     */
    private String findAudioUrl(ArrayList<UrlModel> urls) {
        for (UrlModel url : urls) {
            if (url.type.equals("Audio")) {
                return url.url;
            }
        }
        return "";
    }

    @Override
    protected void updateEmptyState() {
        String audioUrl = findAudioUrl(model.urls);

        if (audioUrl.equals("")) {
            holder.icon.setVisibility(View.GONE);
            holder.labelView.setTextColor(
                    ContextCompat.getColor(holder.labelView.getContext(), R.color.textDisabledLightBackground));

            int padding = (int) holder.container.getContext().getResources()
                    .getDimension(R.dimen.card_view_padding);

            holder.container.setPadding(padding, padding, padding, padding);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.labelView.setTextColor(
                    ContextCompat.getColor(holder.labelView.getContext(), R.color.textPrimaryLightBackground));
        }
    }
}
