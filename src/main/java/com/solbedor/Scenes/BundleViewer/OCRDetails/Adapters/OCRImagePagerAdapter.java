package com.solbedor.Scenes.BundleViewer.OCRDetails.Adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * One page per photo URL. Images load through a Picasso instance shared by all instances of this adapter.
 */
public class OCRImagePagerAdapter extends PagerAdapter {

    public interface OnImageClickListener {
        void onImageClick(ArrayList<UrlModel> urls, int n);
    }

    private static Picasso sharedPicasso;
    private Picasso picasso;
    private Context context;
    private ArrayList<UrlModel> items;
    private OnImageClickListener listener;

    public OCRImagePagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        initPicasso();
    }

    /**
     * Load failures are only logged here; the per-image callback updates the UI.
     */
    private Picasso.Listener createPicassoListener() {
        return new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                e.printStackTrace();
            }
        };
    }

    private void initPicasso() {
        if (sharedPicasso == null) {
            OkHttpClient client = new OkHttpClient();
            OkHttp3Downloader downloader = new OkHttp3Downloader(client);
            Picasso.Builder builder = new Picasso.Builder(context.getApplicationContext());
            builder.downloader(downloader);
            builder.listener(createPicassoListener());
            sharedPicasso = builder.build();
        }
        picasso = sharedPicasso;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false because the view is added to the container explicitly below.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ocr_image_item, container, false);

        ImageView imageView = rootView.findViewById(R.id.thumbnail_header_view);
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        tintProgressBar(progressBar);

        loadImage(imageView, items.get(position).url, progressBar, position);

        container.addView(rootView);

        return rootView;
    }

    private void loadImage(ImageView imageView, final String url, final View progressBar, final int position) {
        picasso.load(url).fit().centerInside().into(imageView, createImageCallback(imageView, progressBar, position));
    }

    private void tintProgressBar(ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        int filterColor = ContextCompat.getColor(context, R.color.white);
        PorterDuff.Mode filterMode = PorterDuff.Mode.MULTIPLY;
        drawable.setColorFilter(filterColor, filterMode);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the root view returned by instantiateItem.
        View v = (View)object;
        container.removeView(v);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public OCRImagePagerAdapter setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Copies the given URLs into the adapter's own list and rebuilds the pages.
     */
    public void setItems(ArrayList<UrlModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Both outcomes hide the spinner. Only a successful load makes the image clickable.
     */
    private Callback createImageCallback(final ImageView imageView, final View progressBar, final int position) {
        return new Callback() {
            @Override
            public void onError(Exception e) {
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
                bindClickListener(imageView, position);
            }
        };
    }

    /**
     * The listener gets the adapter's live items list, not a copy, along with the page index
     * captured at load time. A null listener makes clicks do nothing.
     */
    private void bindClickListener(View view, final int clickIndex) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(items, clickIndex);
                }
            }
        });
    }
}
