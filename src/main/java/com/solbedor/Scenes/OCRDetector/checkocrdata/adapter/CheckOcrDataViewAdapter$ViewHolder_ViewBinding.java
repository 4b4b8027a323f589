/*
 * Binds the two views of a CheckOcrDataViewAdapter row to its view holder, looking each one up by
 * id in the inflated row layout.
 */
package com.solbedor.Scenes.OCRDetector.checkocrdata.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class CheckOcrDataViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Both lookups use Butter Knife's required-view helper, so a row layout missing either id
     * fails here and is not left with a null field.
     */
    public CheckOcrDataViewAdapter$ViewHolder_ViewBinding(CheckOcrDataViewAdapter.ViewHolder target, View source) {
        target.data = Utils.findRequiredViewAsType(source, R.id.et_item_ocr_data, "field 'data'", EditText.class);
        target.hint = Utils.findRequiredViewAsType(source, R.id.tv_item_ocr_hint, "field 'hint'", TextView.class);
    }
    @Override @CallSuper public void unbind(){ }
}
