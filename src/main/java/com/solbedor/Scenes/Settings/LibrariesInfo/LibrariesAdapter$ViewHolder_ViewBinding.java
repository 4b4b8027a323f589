/*
 * Fills the four view fields of a libraries list row holder from its inflated layout.
 * ButterKnife.bind in the holder's constructor reaches this constructor by the holder's class
 * name, and each lookup fails at once if the layout lacks that ID or holds another view type.
 */
package com.solbedor.Scenes.Settings.LibrariesInfo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class LibrariesAdapter$ViewHolder_ViewBinding implements Unbinder {
    public LibrariesAdapter$ViewHolder_ViewBinding(final LibrariesAdapter.ViewHolder target, View source) {
            target.name = Utils.findRequiredViewAsType(source, R.id.text_view_library_name, "field 'name'", TextView.class);
            target.license = Utils.findRequiredViewAsType(source, R.id.text_view_library_license, "field 'license'", TextView.class);
            target.url = Utils.findRequiredViewAsType(source, R.id.text_view_library_url, "field 'url'", TextView.class);
            target.urlContainer = Utils.findRequiredViewAsType(source, R.id.library_url_container, "field 'urlContainer'", LinearLayout.class);
        }

    @Override
    public void unbind() {

    }
}
