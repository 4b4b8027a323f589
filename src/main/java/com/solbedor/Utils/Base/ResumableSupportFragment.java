/*
 * Dialog fragment that records whether it has resumed since its state was last saved. isActive
 * checks that it is still attached to an activity that is not finishing.
 */
package com.solbedor.Utils.Base;

import android.os.Bundle;

/**
 * Fragment which tracks if it was resumed.
 */
public class ResumableSupportFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Starts false, is set in onResume and cleared in onSaveInstanceState, so wasResumed is false
     * before the first resume.
     */
    private boolean resumed;

    public boolean wasResumed() {
        return resumed;
    }

    protected boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing() && isAdded() &&
                getContext() != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        resumed = false;
        super.onSaveInstanceState(outState);
    }

}
