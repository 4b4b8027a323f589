/*
 * Implements the share dialog's short-link interface by sending a short-URL request through a
 * RoboSpice manager bound to ExtendedSnpRestService. The default link is built from the id, title
 * and type given at construction; the other variant also sends a list of photo URLs. A listener
 * per request passes the resulting URL or the error to the dialog's callback and then stops the
 * manager.
 */
package com.solbedor.Utils;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.Model.SimpleUrlModel;
import com.solbedor.Network.request.ShortUrlByBundleRequest;
import com.solbedor.Network.request.ShortUrlByLinksRequest;
import com.solbedor.Network.ResponseListener;

import java.util.ArrayList;

import pl.zalnozo.sharedialog.ShareDialog.IShortLinkGenerator;

public class ShortLinkGenerator implements IShortLinkGenerator {

    private SpiceManager spiceManager = new SpiceManager(ExtendedSnpRestService.class);
    private final String linkId;
    private final String linkTitle;
    private final int linkType;
    private Context context;

    public ShortLinkGenerator(Context context, String linkId, String linkTitle, int linkType) {
        this.context = context;
        this.linkId = linkId;
        this.linkTitle = linkTitle;
        this.linkType = linkType;
    }

    @Override
    public void generateDefaultShortLink(Callback callback) {
        // A request is sent only if the manager isn't already started; a call made while one is
        // running does nothing and its callback is never invoked.
        if (!spiceManager.isStarted()) {
            spiceManager.start(context);

            spiceManager.execute(new ShortUrlByBundleRequest(linkId, linkTitle, linkType), new ShortLinkRequestListener(callback));
        }
    }

    @Override
    public void generateShortLinkFromUrls(ArrayList<String> urlToPhotos, Callback callback) {
        if (!spiceManager.isStarted()) {
            spiceManager.start(context);
            // The URL list becomes an array, e.g. two photo links give a two-element array.
            spiceManager.execute(new ShortUrlByLinksRequest(linkId, linkTitle, linkType, urlToPhotos.toArray(new String[urlToPhotos.size()])), new ShortLinkRequestListener(callback));
        }
    }

    private class ShortLinkRequestListener extends ResponseListener<SimpleUrlModel> {
        private Callback callback;

        public ShortLinkRequestListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(String errorBody, Exception e) {
            callback.onFailure(e, errorBody);
            spiceManager.shouldStop();
        }

        @Override
        public void onSuccess(SimpleUrlModel result) {
            callback.onSuccess(result.getUrl());
            spiceManager.shouldStop();
        }
    }
}
