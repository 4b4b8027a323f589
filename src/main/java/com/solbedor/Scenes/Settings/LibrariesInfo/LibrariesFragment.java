/*
 * Builds the settings screen that lists libraries. It sets up the host activity's toolbar, parses
 * a bundled JSON array of LibraryModel entries with Gson, and passes the resulting list to a
 * LibrariesAdapter on the screen's ListView. All of this runs each time the view is created, so
 * the raw resource is read again on every recreation.
 */
package com.solbedor.Scenes.Settings.LibrariesInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Utils.Base.ResumableFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;

public class LibrariesFragment extends ResumableFragment {

    private ArrayList<LibraryModel> loadLibraries() {
        InputStream raw =  getResources().openRawResource(R.raw.libraries);
        Reader streamReader = new InputStreamReader(raw);
        BufferedReader reader = new BufferedReader(streamReader);
        try {
            Gson g = new Gson();
            // Gson maps each array element onto a LibraryModel by field name. The fixed-size list
            // from Arrays.asList is copied into an ArrayList because that is the type the
            // adapter's constructor takes.
            LibraryModel[] lr = g.fromJson(reader, LibraryModel[].class);
            return new ArrayList<>(Arrays.asList(lr));
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
                // closing a raw resource stream has nothing left to recover
            }
        }
    }

    private void setupToolbar() {
        // The cast requires the host to be a MainScreenView; the null check only covers a fragment
        // that is not attached.
        MainScreenView activity = (MainScreenView) getActivity();
        if (activity != null) {
            activity.setToolbarTitle(getResources().getString(R.string.settings_libraries_label));
            activity.setToolbarLogo(null);
            activity.setButtonsEnabled(true,true);
            activity.setCurrentFragmentTag("LibrariesFragment");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_libraries, container, false);
        setupToolbar();
        ArrayList<LibraryModel> libs = loadLibraries();

        ListView list = view.findViewById(R.id.libraries_list_view);
        list.setAdapter(new LibrariesAdapter(getActivity(), libs));

        return view;
    }
}
