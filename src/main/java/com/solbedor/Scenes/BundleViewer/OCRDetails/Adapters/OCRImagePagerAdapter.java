/*
 * Shows one swipeable page per photo URL. setItems copies the URLs into the adapter's own list.
 * instantiateItem inflates a page, tints its spinner and starts a Picasso load whose callback
 * hides the spinner and, on success, makes the image clickable. A tap hands the adapter's list and
 * the page position to the listener. Each page is keyed by its root view, so destroyItem removes
 * exactly the view that instantiateItem added.
 */
package com.solbedor.Scenes.BundleViewer.OCRDetails.Adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Utils.PicassoHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per photo URL. Images load through the app's shared Picasso from PicassoHolder, which
 * only logs load failures; the per-image callback updates the UI.
 */
public class OCRImagePagerAdapter extends PagerAdapter {

    /**
     * Called with the adapter's URL list and the position of the tapped page.
     */
    public interface OnImageClickListener {
        void onImageClick(ArrayList<UrlModel> urls, int n);
    }

    private Picasso picasso;
    private Context context;
    private ArrayList<UrlModel> items;
    private OnImageClickListener listener;

    public OCRImagePagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        initPicasso();
    }

    private void initPicasso() {
        picasso = PicassoHolder.getPicasso(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key object, so an identity check is
        // enough to match a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.ocr_image_item, container, false);

        ImageView imageView = rootView.findViewById(R.id.thumbnail_header_view);
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        tintProgressBar(progressBar);

        // The position is captured now, so the callback and click handler created for this page
        // always report the index it was built for.
        loadImage(imageView, items.get(position).url, progressBar, position);

        container.addView(rootView);

        return rootView;
    }

    private void loadImage(ImageView imageView, final String url, final View progressBar, final int position) {
        // fit() waits until the ImageView has been measured and then scales the image into its
        // bounds. centerInside keeps the whole image visible. The callback holds this page's own
        // views.
        picasso.load(url).fit().centerInside().into(imageView, createImageCallback(imageView, progressBar, position));
    }

    private void tintProgressBar(ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // The white color is applied with MULTIPLY to the spinner's indeterminate drawable.
        int filterColor = ContextCompat.getColor(context, R.color.white);
        PorterDuff.Mode filterMode = PorterDuff.Mode.MULTIPLY;
        drawable.setColorFilter(filterColor, filterMode);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View)object;
        container.removeView(v);
    }

    public OCRImagePagerAdapter setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void setItems(ArrayList<UrlModel> items) {
        // Element references are copied into the adapter's own list, so later changes to the
        // caller's list do not reach the pager. An empty list leaves zero pages.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private Callback createImageCallback(final ImageView imageView, final View progressBar, final int position) {
        return new Callback() {
            @Override
            public void onError(Exception e) {
                // On failure the spinner is hidden but no click listener is bound, so a page whose
                // photo failed to load cannot be tapped.
                progressBar.setVisibility(View.GONE);
                // Loading a dummy path makes Picasso show the placeholder image
                picasso.load("notempty")
                        .placeholder(R.drawable.ic_image_grey_thumbnail_placeholder)
                        .fit()
                        .centerInside()
                        .into(imageView);
            }

            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                // Clicks are wired only after a successful load, and only for this page's
                // ImageView.
                bindClickListener(imageView, position);
            }
        };
    }

    private void bindClickListener(View view, final int clickIndex) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The live items list is passed, not a copy, so a later setItems changes what
                    // the listener already holds.
                    listener.onImageClick(items, clickIndex);
                }
            }
        });
    }
}
