/*
 * Binds a detail row that opens a video: after the base bind, the row's icon gets a click listener
 * that looks up the first URL of type "Video" in the model and hands it to the action listener's
 * openVideo. The same lookup decides the empty state. With no such URL, the icon is hidden, the
 * label is dimmed and the container gets card padding on all four sides. The lookup runs again on
 * each tap instead of keeping the URL found while binding.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.binders;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.VideoViewHolder;

import java.util.ArrayList;

public class VideoRow extends FieldBinder {
    private VideoViewHolder holder;
    public VideoRow(RecyclerView.ViewHolder holder, ModuleDetailModel model, ModuleActionListener modelViewer) {
        super(holder, model, modelViewer);
        this.holder = (VideoViewHolder) holder;
    }

    /**
     * The lookup returns an empty string rather than null when nothing matches, so that is the
     * case that skips the listener call.
     */
    private void openVideo() {
        String videoUrl = findVideoUrl(model.urls);

        if (!videoUrl.equals("")) {
            listener.openVideo(videoUrl);
        }
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo();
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
    public void bindLabel() {
        holder.labelView.setText(model.label);
    }

    /**
     * Returns the URL of the first entry whose type equals "Video" exactly, so case matters. An
     * empty list or no match gives an empty string.
     */
    private String findVideoUrl(ArrayList<UrlModel> urls) {
        for (UrlModel url : urls) {
            if (url.type.equals("Video")) {
                return url.url;
            }
        }

        return "";
    }

    @Override
    protected void updateEmptyState() {
        String videoUrl = findVideoUrl(model.urls);

        if (videoUrl.equals("")) {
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
