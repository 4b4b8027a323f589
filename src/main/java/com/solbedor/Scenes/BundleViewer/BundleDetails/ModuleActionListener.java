/*
 * Callbacks that each row binder receives from the adapter, used to report user actions on a
 * module such as opening media, links, maps or url lists.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.UrlModel;

import java.util.ArrayList;

public interface ModuleActionListener {
    void openVideo(String pathTag);

    void onModuleSelected(ModuleDetailModel module);

    void onModuleUpdated(ModuleDetailModel module);

    void openLink(String title, String link);

    void openMap(String location, String screenName);

    void openAudio(String url, String label);

    void showUrls(ArrayList<UrlModel> urls);
}
