/*
 * Extends the spinner so that it reports when its drop-down opens and closes, and fires an
 * item-selected callback on every setSelection call, even one for the current position.
 */
package com.solbedor.Utils.Design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner
{
    private DropDownListener dropDownListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private boolean dropDownShown;

    public interface DropDownListener { void onDropDownOpened(); void onDropDownClosed(); }

    public boolean getDropDownShown() { return dropDownShown; }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The drop-down popup takes window focus, so focus coming back while the spinner is marked
     * open is read as the drop-down having closed.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        if (this.getDropDownShown() && hasFocus) {
            dropDownShown = false;
            if (dropDownListener != null)
                dropDownListener.onDropDownClosed();
        }
    }

    @Override public boolean performClick() {
        // Marked open before super shows the popup, so the listener hears about the opening before
        // any focus change.
        dropDownShown = true;
        if (dropDownListener != null)
            dropDownListener.onDropDownOpened();
        return super.performClick();
    }

    public void setDropDownListListener(DropDownListener dropDownListener) {
        this.dropDownListener = dropDownListener;
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override public void setSelection(int position)
    {
        super.setSelection(position);
        if (itemSelectedListener != null)
            itemSelectedListener.onItemSelected(null, null, position, 0);
    }

}
