/*
 * Base for form fields whose value is a list of stored images. The images list is filled from
 * saved output files via the saved-images database, from setValues, or from a saved Bundle, and is
 * turned back into one output of JPEG files, where non-original sizes are looked up as thumbnail
 * files under storageDir. Tapping the module button passes the list to the form callbacks.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.RequiredNotSetException;
import com.solbedor.Scenes.ImageInterceptor.ImageSize;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageModel;
import com.solbedor.storage.SavedImagesDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public abstract class ImageListViewTypeManager extends BaseViewTypeManager {


  protected FormCallbacks listener;

  protected String storageDir;

  /**
   * Not null after construction, but restoreState replaces it with whatever the Bundle holds under
   * the module id.
   */
  protected ArrayList<StoredImageModel> images;

  public ImageListViewTypeManager(ModuleModel moduleModel, FormCallbacks listener, String storageDir) {
    super(moduleModel);
    this.listener = listener;
    this.storageDir = storageDir;
    images = new ArrayList<>();
  }

  @Override
  public void setOutputValue(OutputValueModel outputValueModel, Context context) {
    if (outputValueModel != null && outputValueModel.getFiles() != null) {
      if (outputValueModel.getFiles().size() > 0) {
        for (File file : outputValueModel.getFiles()) {
          // Each file name is stripped of its size prefix and turned into a URI, which is the key
          // looked up in the database; files with no stored record are skipped.
          String path = ImageStorage.buildFileUri(context, ImageStorage.stripSizePrefix(file.getName()));
          StoredImageModel image = SavedImagesDatabase.getInstance(context).getImage(path);
          if (image != null) {
            images.add(image);
          }
        }
      }
    }
  }


  @Override
  public List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException {
    // A required field with an empty list fails before any output is built.
    if (moduleModel.isRequired && !hasValue()) {
      throw new RequiredNotSetException(moduleModel.id, moduleModel.label);
    }

    return getOutputValues();
  }

  @Override
  public List<OutputValueModel> getOutputValues() {
    List<OutputValueModel> outputValueModels = new ArrayList<>();

    List<File> files = new ArrayList<>();

    for (int i = 0; i < images.size(); i++) {
      if (images.get(i) != null) {
        // Originals are sent from their own path, other sizes from a resolved thumbnail, or from
        // their own path when none is found; an image whose size is null is left out.
        if (images.get(i).getSize() == ImageSize.ORIGINAL) {
          files.add(new File(ImageStorage.stripFileScheme(images.get(i).getPath())));
        } else if (images.get(i).getSize() != null) {
          String thumbnailUri = resolveThumbnailUri(images.get(i).getPath(), images.get(i).getSize());
          if (thumbnailUri.isEmpty()) {
            thumbnailUri = images.get(i).getPath();
          }
          files.add(new File(ImageStorage.stripFileScheme(thumbnailUri)));
        }
      }
    }


    // One output is returned even when the list is empty, then carrying no files.
    OutputValueModel outputValueModel = new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, files, "image/jpeg");
    outputValueModels.add(outputValueModel);

    return outputValueModels;
  }

  @Override
  public boolean hasValue() {
    return images != null && images.size() > 0;
  }

  @Override
  public void saveState(Bundle outState) {
    outState.putParcelableArrayList(moduleModel.id, images);
  }

  private String resolveThumbnailUri(String uri, ImageSize size) {
    String fileNameWithoutExt = ImageStorage.lastPathSegment(FilenameUtils.removeExtension(uri));
    String localDir = storageDir + "/" + moduleModel.id + "/" + fileNameWithoutExt;

    File localDirectory = new File(localDir);
    if (localDirectory.exists() && localDirectory.isDirectory()) {
      String[] fileNames = localDirectory.list();

      String fileNamePrefix = getSizePrefix(size);

      // Returns the first match in the order list() gives, which File does not guarantee.
      for (String fileName : fileNames) {
        if (fileName.startsWith(fileNamePrefix)) {
          return "file://" + localDir + "/" + fileName;
        }
      }
    }

    return "";
  }

  private String getSizePrefix(ImageSize size) {
    switch (size) {
      case SMALL:
        return "small_";
      case MEDIUM:
        return "medium_";
      case LARGE:
        return "large_";
      // An empty prefix matches any file name.
      default:
        return "";
    }
  }

  @Override
  public void setValues(List<Object> values) {
    // The old list is dropped first, so null or empty input leaves no images; each element must be
    // a StoredImageModel or the cast throws.
    images.clear();
    if (values != null && values.size() > 0) {
      for (int i = 0; i < values.size(); i++) {
        images.add((StoredImageModel) values.get(i));
      }
    }
  }

  protected void setupClickListener(LinearLayout moduleBtn) {
    moduleBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.showImages(moduleModel, images);
      }
    });
  }

  @Override
  public void restoreState(Bundle savedInstanceState) {
    images = savedInstanceState.getParcelableArrayList(moduleModel.id);
    if (images != null && images.size() > 0) {
      getViewHolder().showValidSign();
    }
  }
}
