/*
 * Tracks whether the activity may still change its UI: true initially and on each onResume, false
 * once instance state is saved, so subclasses can skip dialog operations after that.
 */
package com.solbedor.Utils.Base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    private boolean resumed = true;

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        resumed = false;
        super.onSaveInstanceState(outState);
    }
}
