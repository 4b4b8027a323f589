/*
 * Form field whose value is one recorded video path. Tapping the module button asks the form
 * callbacks to open the recorder for this module; the path then arrives through setValues,
 * setOutputValue or restoreState, which also update the validity sign, and leaves as a single
 * video/mp4 output. createView must run first, because those setters use the view holder it
 * creates.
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

public class VideoRecorderViewTypeManager extends BaseViewTypeManager {


  private FormCallbacks listener;
  private VideoRecorderViewHolder viewHolder;

  /**
   * Null or empty means no video; setValues and setOutputValue also copy it into moduleModel.value
   * so the model tracks it.
   */
  private String videoPath;

  public VideoRecorderViewTypeManager(ModuleModel moduleModel, FormCallbacks listener) {
    super(moduleModel);
    this.listener = listener;
  }


  @Override
  public List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException {
    // Mirrors hasValue: a required field with no path stops the form here.
    if (moduleModel.isRequired && (videoPath == null || videoPath.length() == 0)) {
      throw new RequiredNotSetException(moduleModel.id, moduleModel.label);
    }

    return getOutputValues();
  }

  @Override
  public List<OutputValueModel> getOutputValues() {
    List<OutputValueModel> outputValueModels = new ArrayList<>(1);

    ArrayList<File> files = new ArrayList<>(1);
    // Without a path the single output still goes out, with an empty file list.
    if (videoPath != null) {
      files.add(new File(videoPath));
    }

    OutputValueModel outputValueModel = new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, files, "video/mp4");
    outputValueModels.add(outputValueModel);

    return outputValueModels;
  }

  @Override
  public boolean hasValue() {
    return videoPath != null && videoPath.length() > 0;
  }

  @Override
  public FormViewHolder getViewHolder() {
    return viewHolder;
  }

  @Override
  public View createView(Context context) {
    // Inflated with no parent, so the returned view is not attached here.
    View view = LayoutInflater.from(context).inflate(R.layout.module_button_view_item, null);
    viewHolder = new VideoRecorderViewHolder(view);

    viewHolder.videoRecorderName.setText(moduleModel.label);
    viewHolder.setRequired(moduleModel.isRequired);
    if (moduleModel.info != null) {
      viewHolder.infoView.setText(moduleModel.info);
    }

    loadIcon(viewHolder.videoRecorderIcon, moduleModel.icon, context);

    setupClickListener(viewHolder.videoRecorderBtn);

    return view;
  }

  @Override
  public void saveState(Bundle outState) {
    outState.putString(moduleModel.id, videoPath);
  }


  /**
   * Sets a font icon and shows the view only for a non-empty code; otherwise the icon view keeps
   * whatever the layout gives it.
   */
  private void loadIcon(ImageView iconView, String hexIcon, Context context) {
    if (hexIcon != null && !hexIcon.equals("")) {
      FontIcon font = new FontIcon(IconsMap.getFontIconModel(context, hexIcon));
      iconView.setImageDrawable(new IconicFontDrawable(context, font));
      iconView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void setValues(List<Object> values) {
    // Only the first element is used; a null first element clears the path and the model value
    // just as an empty list does.
    if (values.size() > 0 && values.get(0) != null) {
      videoPath = (String) values.get(0);
      moduleModel.value = videoPath;
      viewHolder.showValidSign();
    } else {
      moduleModel.value = null;
      videoPath = null;
      viewHolder.refreshRequiredSign();
    }

  }

  @Override
  public void setOutputValue(OutputValueModel outputValueModel, Context context) {
    if (outputValueModel != null && outputValueModel.getFiles() != null) {
      if (outputValueModel.getFiles().size() > 0){
        // Only the first file is taken, and the model value and sign change only when a file
        // exists.
        videoPath = outputValueModel.getFiles().get(0).getPath();
        moduleModel.value = videoPath;
        viewHolder.showValidSign();
      }
    }
  }

  @Override
  public void restoreState(Bundle savedInstanceState) {
    // The stored string is null when the key is absent or a null path was saved, which leaves the
    // sign as it is.
    videoPath = savedInstanceState.getString(moduleModel.id);
    if (videoPath != null && videoPath.length() > 0) {
      viewHolder.showValidSign();
    }
  }

  private void setupClickListener(LinearLayout moduleBtn) {
    moduleBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.openVideoRecorder(moduleModel);
      }
    });
  }

  /**
   * Holder for the button layout shared with other modules; ButterKnife fills its three fields
   * through the generated binding.
   */
  class VideoRecorderViewHolder extends FormViewHolder {

    @BindView(R.id.moduleBtn)
    protected LinearLayout videoRecorderBtn;

    @BindView(R.id.moduleIcon)
    protected ImageView videoRecorderIcon;

    @BindView(R.id.moduleName)
    protected TextView videoRecorderName;

    VideoRecorderViewHolder(View fieldView) {
      super(fieldView);
      ButterKnife.bind(this, fieldView);
    }
  }


}
