/*
 * Adapter for a non-scrolling strip of at most four square photo tiles. When there are more than
 * four photos, the fourth slot becomes a counter tile that shows a blurred photo under a "+N"
 * count of the photos not shown. Image loading and tap handling are delegated to a
 * ThumbnailListener, which must be set before rows are bound, since loads call it without a null
 * check. The tile size is computed once, in the constructor, from the screen width and
 * orientation.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.PhotoManager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Utils.ScreenUtils;

import java.util.ArrayList;

public class PhotoThumbnailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private ThumbnailListener listener;
  private int thumbSize;
  private ArrayList<UrlModel> thumbnails;

  public PhotoThumbnailsAdapter(Context context) {
    this.context = context;
    thumbnails = new ArrayList<>();
    // The size is computed only here, so a change of orientation or screen width needs a new
    // adapter to resize the tiles.
    computeThumbSize();
  }

  private void computeThumbSize() {
    int screenWidth = ScreenUtils.getScreenSize(context)[0];
    // The (int) cast applies before the multiplication, so each dimension is truncated to whole
    // pixels and then doubled, or tripled for the three gaps between four tiles.
    int cardMarginOffset = (int) context.getResources().getDimension(R.dimen.card_view_horizontal_margin) * 2;
    int cardPaddingOffset = (int) context.getResources().getDimension(R.dimen.card_view_padding) * 2;
    int spacingOffset = (int) context.getResources().getDimension(R.dimen.tiny_margin) * 3;

    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      int navWidthOffset = (int) context.getResources().getDimension(R.dimen.bottom_navigation_height);
      // E.g. width 1080 with margins 2×24, padding 2×32 and gaps 3×8 leaves 1080 − 136 = 944, so
      // each tile is 236 px; landscape also subtracts the navigation width.
      thumbSize = (screenWidth - (cardMarginOffset + cardPaddingOffset + spacingOffset + navWidthOffset)) / 4;
    } else {
      thumbSize = (screenWidth - (cardMarginOffset + cardPaddingOffset + spacingOffset)) / 4;
    }
  }

  private void applyLayoutParams(ImageView imageView, int viewType) {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

    int rightMargin;

    switch (viewType) {
    // Plain tiles keep a gap on their right; the counter tile can only be the last slot, so it
    // needs none.
    case 0: // Thumbnail item
      rightMargin = (int) context.getResources().getDimension(R.dimen.tiny_margin);
      break;
    case 1: // Counter item
      rightMargin = 0;
      break;
    default:
      rightMargin = 0;
    }
    layoutParams.setMargins(0, 0, rightMargin, 0);

    layoutParams.height = thumbSize;
    layoutParams.width = thumbSize;

    imageView.setLayoutParams(layoutParams);
  }

  /**
   * The position is captured when the row is bound; rebinding a recycled row replaces the listener
   * with the new position.
   */
  private void setClickListener(ImageView imageView, final int position) {
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onThumbnailClick(position);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    int maxThumbnails = thumbnails.size();
    // Caps the strip at four slots; e.g. 7 photos still give 4 items.
    if (maxThumbnails > 4) {
      return 4;
    } else {
      return maxThumbnails;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Only slot 3 can be a counter, and only with more than four photos: exactly four photos give
    // four plain tiles.
    if (position == 3 && thumbnails.size() > 4) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (holder.getItemViewType()) {
    case 0: // Thumbnail item
      bindThumbnail((ViewHolder) holder, position);
      break;
    case 1: // Counter item
      bindCounter((CounterViewHolder) holder, position);
      break;
    default:
      // Do nothing
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;

    switch (viewType) {
    case 0: // Thumbnail item
      view = LayoutInflater.from(context).inflate(R.layout.bundle_photo_thumbnail_item, parent, false);
      return new ViewHolder(view);
    case 1: // Counter item
      view = LayoutInflater.from(context).inflate(R.layout.bundle_photo_more_counter_item, parent, false);
      return new CounterViewHolder(view);
    default:
      view = LayoutInflater.from(context).inflate(R.layout.bundle_photo_thumbnail_item, parent, false);
      return new ViewHolder(view);
    }
  }

  private void bindThumbnail(ViewHolder holder, int position) {
    loadThumbnail(holder.thumbnail, position);
    setClickListener(holder.thumbnail, position);
    applyLayoutParams(holder.thumbnail, 0);
  }

  private void bindCounter(final CounterViewHolder holder, int position) {
    // The counter tile also shows the photo at slot 3, blurred by the listener, beneath the count.
    loadThumbnailWithTransform(holder.thumbnail, position);
    setClickListener(holder.thumbnail, position);
    updateCounter(holder);
    addLayoutListener(holder);
    applyLayoutParams(holder.thumbnail, 1);
  }

  private void loadThumbnail(ImageView imageView, int position) {
    listener.loadThumbnail(imageView, thumbnails.get(position).thumbnail);
  }

  private void loadThumbnailWithTransform(ImageView imageView, int position) {
    listener.loadThumbnailWithTransform(imageView, thumbnails.get(position).thumbnail);
  }

  private void addLayoutListener(final CounterViewHolder holder) {
    holder.counter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removes itself after the first layout so it runs once per bind; below API 16 the older
        // method name is used, because removeOnGlobalLayoutListener does not exist there.
        if (Build.VERSION.SDK_INT < 16) {
          holder.counter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
          holder.counter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.counter.getLayoutParams();
        // Setting the width to the measured height makes the count view square, whatever the
        // length of its text.
        layoutParams.width = holder.counter.getHeight();
        holder.counter.setLayoutParams(layoutParams);
      }
    });
  }

  private void updateCounter(CounterViewHolder holder) {
    // The counter shows the hidden photos plus the one its own tile covers: 7 photos give 7 − 4 +
    // 1 = +4.
    int counterOverflow = (thumbnails.size() - getItemCount()) + 1;
    holder.counter.setText("+" + counterOverflow);
  }

  public void setThumbnails(ArrayList<UrlModel> thumbnails) {
    // Copies into the adapter's own list, so later changes to the caller's list are not seen until
    // the next call.
    this.thumbnails.clear();
    this.thumbnails.addAll(thumbnails);
    notifyDataSetChanged();
  }

  public void setListener(ThumbnailListener listener) {
    this.listener = listener;
  }

  public interface ThumbnailListener {
    void loadThumbnail(ImageView imageView, String thumbnail);

    void loadThumbnailWithTransform(ImageView imageView, String thumbnail);

    void onThumbnailClick(int position);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  /**
   * Shares the thumbnail field with ViewHolder, so bindCounter can treat the counter tile as an
   * image tile too.
   */
  public class CounterViewHolder extends ViewHolder {
    public TextView counter;

    public CounterViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
