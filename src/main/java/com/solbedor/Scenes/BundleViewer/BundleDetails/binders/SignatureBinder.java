/*
 * Shows a signature field as an image. The thumbnail of the first url of type "Photo" decides both
 * the empty state and whether anything loads. FieldBinder.bind greys or restores the label, hides
 * or shows the image container and toggles the row's clickability. loadImage then has Picasso
 * fetch that thumbnail, scaled to the card's inner width, into the image view. Only a successful
 * load hides the placeholder and makes a tap call listener.showUrls with all of the model's urls.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.binders;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.SignatureViewHolder;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.ScreenUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SignatureBinder extends FieldBinder {

    private SignatureViewHolder holder;
    private Context context;

    public SignatureBinder(RecyclerView.ViewHolder viewHolder, ModuleDetailModel model, ModuleActionListener listener, Context context) {
        super(viewHolder, model, listener);
        this.context = context;
        this.holder = (SignatureViewHolder) viewHolder;
    }

    @Override
    protected void updateEmptyState() {
        String thumbnail = findPhotoThumbnail();
        // The null check covers a Photo url whose thumbnail field is null, because
        // findPhotoThumbnail returns that field as it is.
        if(thumbnail == null || thumbnail.equals("")) {
            holder.signatureImageViewContainer.setVisibility(View.GONE);
            holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(),R.color.textDisabledLightBackground));
            holder.rowLayout.setClickable(false);
            // Only the empty case sets the row foreground, to a transparent drawable; the other
            // branch leaves the foreground unchanged.
            holder.rowLayout.setForeground(ContextCompat.getDrawable(holder.rowLayout.getContext(),R.drawable.transparent));
        } else {
            holder.signatureImageViewContainer.setVisibility(View.VISIBLE);
            holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(),R.color.textPrimaryLightBackground));
            holder.rowLayout.setClickable(true);
        }
    }

    @Override
    public void bind() {
        super.bind();
        loadImage();
    }

    @Override
    public void bindLabel() {
        holder.labelView.setText(model.label);
    }

    /**
     * returns the thumbnail of the first "Photo" url on the model, or an empty string if there is none
     */
    private String findPhotoThumbnail() {
        String link = "";
        for(UrlModel url : model.urls) {
            // Only the first matching url counts, although showUrls later receives the full url
            // list.
            if(url.type.equals("Photo")) {
                link = url.thumbnail;
                break;
            }
        }
        return link;
    }


    private int computeImageWidth() {
        int[] screenDimens = ScreenUtils.getScreenSize(context);
        int width = screenDimens[0];
        int cardViewMargin  = (int)context.getResources().getDimension(R.dimen.card_view_horizontal_margin);
        int cardViewPadding  = (int)context.getResources().getDimension(R.dimen.card_view_padding);
        int bundleSubFragmentPadding = 0;
        // Example: with a 16px margin and 8px padding, the total is 16*2 + 8*2 + 0 = 48, so a
        // 1080px-wide screen gives 1032px. getDimension values are truncated to whole pixels by
        // the int casts.
        int totalPadding = cardViewMargin * 2 + cardViewPadding * 2 + bundleSubFragmentPadding;
        // In landscape, the bottom navigation height is also subtracted from the width; with a
        // 56px bar, the example above drops to 976px.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalPadding += (int)context.getResources().getDimension(R.dimen.bottom_navigation_height);
        }
        width = width - totalPadding;
        return width;
    }

    private void loadImage() {
        String thumbnail = findPhotoThumbnail();
        if(thumbnail != null && !thumbnail.equals("")) {
            Picasso picasso = PicassoHolder.getPicasso(context);
            // The grey icon shows in the image view until Picasso delivers the thumbnail.
            holder.signatureImageView.setImageResource(R.drawable.ic_image_grey_24dp);
            // A target height of 0 makes Picasso keep the aspect ratio, so the height follows the
            // computed width.
            picasso.load(thumbnail).resize(computeImageWidth(), 0).into(holder.signatureImageView , new Callback() {
                @Override
                public void onSuccess() {
                    holder.signatureImageViewPlaceholder.setVisibility(View.GONE);
                    holder.signatureImageView.setVisibility(View.VISIBLE);
                    setImageClickListener();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    private void setImageClickListener() {
        holder.signatureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showUrls(model.urls);
            }
        });
    }

}
