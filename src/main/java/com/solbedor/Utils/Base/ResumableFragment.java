package com.solbedor.Utils.Base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment which tracks if it was resumed.
 */
public class ResumableFragment extends Fragment {


    /**
     * Unlike ResumableSupportFragment, this starts true from the constructor, so wasResumed is
     * true before the first onResume.
     */
    private boolean resumed;


    public boolean wasResumed() {
        return resumed;
    }

    protected boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing() && isAdded
                () && getContext() != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stays false from the time state is saved until the next onResume.
        resumed = false;
        super.onSaveInstanceState(outState);
    }

    public ResumableFragment() {
        resumed = true;
    }
}
