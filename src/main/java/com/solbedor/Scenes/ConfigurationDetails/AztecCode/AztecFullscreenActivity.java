/*
 * Shows an Aztec code, received as a base64 string, as a full-screen image. onCreate inflates the
 * layout, binds the views, reads the string from the launching intent's "Base64CodeTag" extra,
 * sets up the toolbar, then decodes the string into a bitmap for the image view. The toolbar home
 * button and the system back button both end the activity through onBackPressed with a fade-in
 * transition.
 */
package com.solbedor.Scenes.ConfigurationDetails.AztecCode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.solbedor.R;
import com.solbedor.Utils.Base.BaseActivity;

public class AztecFullscreenActivity extends BaseActivity {

    protected Toolbar toolbar;
    protected ImageView aztecImageView;
    TextView toolbarTitleView;
    private String base64Code;

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title goes into a separate text view with the default title hidden, and it is
            // set only when an action bar exists.
            toolbarTitleView.setText(getString(R.string.aztec_fullscreen_title));
        }
    }

    private void readBase64FromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            base64Code = bundle.getString("Base64CodeTag");
        }
    }

    private void showAztecImage() {
        // With no extras or no such key the image stays empty. When the string has no comma,
        // indexOf gives -1, so the substring starts at 0 and the whole string is decoded.
        if (base64Code != null) {
            // Strip an optional data URI prefix before decoding
            byte[] decodedString = Base64.decode(base64Code.substring(base64Code.indexOf(",") + 1), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            aztecImageView.setImageBitmap(decodedByte);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aztec_fullscreen);

        // Binding must come before setupToolbar and showAztecImage, since both use the bound view
        // fields.
        ButterKnife.bind(this);

        // The string has to be read before showAztecImage runs, or the field is still null and
        // nothing is shown.
        readBase64FromIntent();
        setupToolbar();
        showAztecImage();
    }

    /**
     * Handles the toolbar back button
     *
     * @param item the pressed menu item
     * @return the result of the superclass handler
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // The super handler is still called after the home case, so its result is returned for
        // every item.
        return super.onOptionsItemSelected(item);
    }
}
