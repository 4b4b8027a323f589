/*
 * Looks up the mode switch image view for a document detector screen after the parent binding
 * fills its shared fields. On unbind it clears that view before the parent clears the rest.
 */
package com.solbedor.Scenes.DocumentDetector;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.ImageInterceptor.ImageInterceptorActivity_ViewBinding;

public class DocumentDetectorActivity_ViewBinding extends ImageInterceptorActivity_ViewBinding {
  private DocumentDetectorActivity target;

  @UiThread
  public DocumentDetectorActivity_ViewBinding(DocumentDetectorActivity target, View source) {
    super(target, source);

    this.target = target;

    target.modeSwitch = Utils.findRequiredViewAsType(source, R.id.modeSwitch, "field 'modeSwitch'", ImageView.class);
  }

  @Override
  public void unbind() {
    DocumentDetectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modeSwitch = null;

    // The parent keeps its own target reference, so its cleared-check still passes here.
    super.unbind();
  }
}
