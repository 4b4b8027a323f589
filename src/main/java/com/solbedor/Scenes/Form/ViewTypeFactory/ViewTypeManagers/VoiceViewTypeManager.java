/*
 * Form field whose value is one audio file path, built on the image-list base but overriding its
 * value, output and state methods. The path comes from setValues, setOutputValue or restoreState,
 * each of which updates the validity sign, and leaves as one audio/mpeg output; tapping the button
 * calls the form callbacks' openSignaturePad. Only setOutputValue still feeds the inherited images
 * list, which none of this class's outputs read. createView must run before the setters, which use
 * the view holder.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;
import com.solbedor.Scenes.Form.ViewTypeFactory.RequiredNotSetException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.zalnozo.fonticons.Icons.FontIcon;
import pl.zalnozo.fonticons.Icons.IconicFontDrawable;
import pl.zalnozo.fonticons.Icons.IconsMap;

public class VoiceViewTypeManager extends ImageListViewTypeManager {



  /**
   * Holds the same callbacks passed to the base class.
   */
  private FormCallbacks listener;
  private VoiceViewHolder viewHolder;

  /**
   * Null or empty means no recording; hasValue, validation and output all read only this.
   */
  private String audioPath;

  public VoiceViewTypeManager(ModuleModel moduleModel, FormCallbacks listener, String storageDir) {
    super(moduleModel, listener, storageDir);
    this.listener = listener;
  }

  @Override
  public List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException {
    // Unlike the base class, the check looks at the audio path, not the images list.
    if (moduleModel.isRequired && (audioPath == null || audioPath.length() == 0)) {
      throw new RequiredNotSetException(moduleModel.id, moduleModel.label);
    }

    return getOutputValues();
  }

  @Override
  public List<OutputValueModel> getOutputValues() {
    List<OutputValueModel> outputValueModels = new ArrayList<>(1);

    ArrayList<File> files = new ArrayList<>(1);
    // Without a path the one output still goes out, with no files.
    if (audioPath != null) {
      files.add(new File(audioPath));
    }

    OutputValueModel outputValueModel = new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, files, "audio/mpeg");
    outputValueModels.add(outputValueModel);

    return outputValueModels;
  }

  @Override
  public boolean hasValue() {
    return audioPath != null && audioPath.length() > 0;
  }

  @Override
  public FormViewHolder getViewHolder() {
    return viewHolder;
  }


  @Override
  public View createView(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.module_button_view_item, null);
    viewHolder = new VoiceViewHolder(view);

    viewHolder.voiceName.setText(moduleModel.label);
    viewHolder.setRequired(moduleModel.isRequired);
    if (moduleModel.info != null) {
      viewHolder.infoView.setText(moduleModel.info);
    }

    loadIcon(viewHolder.voiceIcon, moduleModel.icon, context);

    setupClickListener(viewHolder.voiceButton);

    return view;
  }

  @Override
  public void saveState(Bundle outState) {
    // Only the path is saved, so the inherited images list is not kept across the Bundle.
    outState.putString(moduleModel.id, audioPath);
  }

  /**
   * Shows a font icon only for a non-empty code, leaving the layout's icon otherwise.
   */
  private void loadIcon(ImageView iconView, String hexIcon, Context context) {
    if (hexIcon != null && !hexIcon.equals("")) {
      FontIcon font = new FontIcon(IconsMap.getFontIconModel(context, hexIcon));
      iconView.setImageDrawable(new IconicFontDrawable(context, font));
      iconView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Replaces the base listener, which would show the images, so a tap opens the signature pad for
   * this module instead.
   */
  @Override
  protected void setupClickListener(LinearLayout moduleBtn) {
    moduleBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.openSignaturePad(moduleModel);
      }
    });
  }

  @Override
  public void setValues(List<Object> values) {
    // Only the first element counts; an empty list or a null first element clears the path and
    // refreshes the required sign.
    if (values.size() > 0 && values.get(0) != null) {
      audioPath = (String) values.get(0);
      viewHolder.showValidSign();
    } else {
      audioPath = null;
      viewHolder.refreshRequiredSign();
    }
  }

  @Override
  public void setOutputValue(OutputValueModel outputValueModel, Context context) {
    // The parent fills images from the files.
    super.setOutputValue(outputValueModel, context);
    if (outputValueModel != null && outputValueModel.getFiles() != null && outputValueModel.getFiles().size() > 0) {
      // The first file's path becomes the audio value, even though the base class has also looked
      // it up as an image.
      audioPath = outputValueModel.getFiles().get(0).getPath();
      viewHolder.showValidSign();
    }
  }

  @Override
  public void restoreState(Bundle savedInstanceState) {
    // A missing key yields null, leaving no value and the sign unchanged.
    audioPath = savedInstanceState.getString(moduleModel.id);
    if (audioPath != null && audioPath.length() > 0) {
      getViewHolder().showValidSign();
    }
  }




  class VoiceViewHolder extends FormViewHolder {
    @BindView(R.id.moduleBtn)
    protected LinearLayout voiceButton;

    @BindView(R.id.moduleIcon)
    protected ImageView voiceIcon;

    @BindView(R.id.moduleName)
    protected TextView voiceName;

    VoiceViewHolder(View fieldView) {
      super(fieldView);
      ButterKnife.bind(this, fieldView);
    }
  }


}
