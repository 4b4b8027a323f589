/*
 * Extends a form with the metadata of a locally kept draft: creation and last-modification times,
 * the configuration it belongs to, its own temporary ID and its list of entered output values. All
 * of these are mapped to JSON keys for Gson. Both timestamps are set to the current time on
 * construction, and getCreationDateText renders the creation time for display.
 */
package com.solbedor.Scenes.home.tabitem.temporary.models;

import com.google.gson.annotations.SerializedName;
import com.solbedor.Network.Model.FormModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TemporaryFormModel extends FormModel {
    @SerializedName("CreationDateTime")
    public Date creationDateTime;

    @SerializedName("LastModificationDateTime")
    public Date lastModificationDateTime;

    @SerializedName("ConfigId")
    public String configId;

    @SerializedName("TemporaryID")
    public String temporaryId;

    @SerializedName("ValuesList")
    public List<OutputValueModel> values;

    public TemporaryFormModel(String id, String name, ArrayList<ModuleModel> modules, String icon, String configId, String temporaryId) {
        super(id, name, modules, icon);
        creationDateTime = new Date();
        lastModificationDateTime = new Date();
        this.configId = configId;
        this.temporaryId = temporaryId;
    }

    private String formatDate(Date date) {
        // A new formatter is built on each call. The pattern gives year-month-day, three spaces,
        // then 24-hour time with seconds, in the device's default locale.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
        return dateFormatter.format(date);
    }

    public void setCreationDateTime(Date creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public void setValues(List<OutputValueModel> values) {
        this.values = values;
    }

    public String getCreationDateText() {
        return formatDate(creationDateTime);
    }
}
