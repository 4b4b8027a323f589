/*
 * Lists the requests a form field manager sends up to its host screen: starting a scan or capture
 * for a module, opening viewers, date and time pickers and the signature pad, and fetching a
 * location. ViewTypeCreator hands one instance to most of the managers it builds.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.location.Location;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Utils.StoredImageModel;

import java.util.ArrayList;

import pl.zalnozo.datetimepickerdialog.DateTimePicker.OnDateTimeSetListener;

public interface FormCallbacks {
    void onModuleSelected(String moduleId);
    void openDocumentScanner(ModuleModel model);
    void openVideoRecorder(ModuleModel model);
    void openPhotoViewer(ModuleModel model, ArrayList<StoredImageModel> imageUriList);
    void openModuleDetails(ModuleModel model, String value);
    /**
     * The location comes back later through the given LocationCallback rather than as a return
     * value.
     */
    void requestLocation(LocationCallback callback);
    void showImages(ModuleModel model, ArrayList<StoredImageModel> images);
    void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, PickedDateModel pickedDateModel);
    void showTimePicker(TimePickerDialog.OnTimeSetListener timeSetListener, PickedDateModel pickedTimeModel);
    void showDateTimePicker(OnDateTimeSetListener dateTimeSetListener, PickedDateModel pickedDateModel);
    void openSignaturePad(ModuleModel moduleModel);

    interface LocationCallback{
        void onLocationReceived(Location location);
        void onError();
    }
}
