/*
 * Binds a photo row: a label plus a fixed strip of up to four thumbnails taken from the model's
 * URLs of type Photo. setContext must be called before bind, because bind builds the thumbnail
 * adapter from the context, fetches the shared Picasso, then lays out the strip and hands it the
 * photos. The adapter calls back into this class to load each image, plain or blurred, and to
 * report taps, which open the whole module through onModuleSelected.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.PhotoManager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.PhotoViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.FieldBinder;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.blur.BlurTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoItemManager extends FieldBinder implements PhotoThumbnailsAdapter.ThumbnailListener {

  private Picasso picasso;
  private Context context;
  private PhotoViewHolder holder;
  private PhotoThumbnailsAdapter thumbnailAdapter;

  public PhotoItemManager(RecyclerView.ViewHolder holder,
      ModuleDetailModel model,
      ModuleActionListener listener) {
    super(holder, model, listener);
    this.holder = (PhotoViewHolder) holder;
  }

  /**
   * Keeps only URLs whose type equals "Photo" exactly, in model order; other types are left out of
   * the strip.
   */
  private static ArrayList<UrlModel> collectPhotos(ModuleDetailModel model) {
    ArrayList<UrlModel> thumbnails = new ArrayList<>();

    for (UrlModel urlModel : model.urls) {
      if (urlModel.type.equals("Photo")) {
        thumbnails.add(urlModel);
      }
    }

    return thumbnails;
  }

  private void openPhotoSheet() {
    // Uses the same test as the empty state, so a module with no URLs and no values selects
    // nothing.
    if (model.urls.size() > 0 || model.values.size() > 0) {
      listener.onModuleSelected(model);
    }
  }

  private void setupAdapter() {
    // With no context the adapter stays null and setupList later fails on it, hence the
    // setContext-before-bind order.
    if (context != null) {
      thumbnailAdapter = new PhotoThumbnailsAdapter(context);
      thumbnailAdapter.setListener(this);
      holder.thumbnailsList.setAdapter(thumbnailAdapter);
    }
  }


  /**
   * Takes the app's shared Picasso from PicassoHolder, with its memory cache; load failures are
   * only printed.
   */
  private void initPicasso() {
    picasso = PicassoHolder.getPicasso(context);
  }

  /**
   * Returns this so construction, setContext and bind can be chained.
   */
  public PhotoItemManager setContext(Context context) {
    this.context = context;
    return this;
  }

  @Override
  public void bind() {
    super.bind();
    setupAdapter();
    initPicasso();
    setupList(context, holder.thumbnailsList);
  }

  @Override
  public void bindLabel() {
    holder.labelView.setText(model.label);
  }

  private void setupList(Context context, RecyclerView list) {
    list.setHasFixedSize(true);
    list.setAdapter(thumbnailAdapter);
    // Horizontal layout with scrolling turned off: the adapter never shows more than four tiles,
    // and they are sized to fit the card width.
    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false) {
      @Override
      public boolean canScrollHorizontally() {
        return false;
      }
    };

    list.setLayoutManager(layoutManager);

    ArrayList<UrlModel> thumbnails = collectPhotos(model);
    thumbnailAdapter.setThumbnails(thumbnails);
  }

  @Override
  public void loadThumbnailWithTransform(ImageView imageView, String thumbnail) {
    // Used for the counter tile, which shows a blurred photo under the overflow count.
    BlurTransformation transformation = new BlurTransformation(context);
    Drawable placeholder = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_image_grey_thumbnail_placeholder, null);
    // fit() defers loading until the ImageView has its size, then centerCrop scales and crops the
    // image to that square thumbSize.
    picasso.load(thumbnail)
        .placeholder(placeholder)
        .fit()
        .centerCrop()
        .transform(transformation)
        .into(imageView);
  }

  @Override
  public void loadThumbnail(ImageView imageView, String thumbnail) {
    Drawable placeholder = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_image_grey_thumbnail_placeholder, null);
    picasso.load(thumbnail)
        .placeholder(placeholder)
        .fit()
        .centerCrop()
        .into(imageView);
  }

  @Override
  public void onThumbnailClick(int position) {
    // The position is ignored; every tile, the counter included, opens the same module sheet.
    openPhotoSheet();
  }

  @Override
  protected void updateEmptyState() {
    if (model.urls.size() == 0 && model.values.size() == 0) {
      holder.thumbnailsList.setVisibility(View.GONE);
      holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(), R.color.textDisabledLightBackground));
      // An empty row has nothing to open, so it stops taking clicks and its foreground is swapped
      // for a transparent drawable.
      holder.rowLayout.setClickable(false);
      holder.rowLayout.setForeground(ContextCompat.getDrawable(holder.rowLayout.getContext(), R.drawable.transparent));

    } else {
      holder.thumbnailsList.setVisibility(View.VISIBLE);
      holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(), R.color.textPrimaryLightBackground));
      holder.rowLayout.setClickable(true);
    }
  }
}
