package com.solbedor.Scenes.MainScreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.solbedor.R;

import butterknife.ButterKnife;

/**
 * Shown when the server no longer supports this version: its button opens the store page.
 */
public class ForceUpdateFragment extends Fragment {

    CardView updateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_force_update, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    void updateButtonAction() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solbedor")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solbedor")));
        }
    }
}
