/*
 * One form in a configuration: its name, id, icon and the ordered list of input modules Gson reads
 * from "Modules".
 */
package com.solbedor.Network.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FormModel {
    @SerializedName("Name")
    public String name;

    @SerializedName("ID")
    public String id;

    @SerializedName("Icon")
    public String icon;

    /**
     * Each entry describes one input field of the form, as a ModuleModel.
     */
    @SerializedName("Modules")
    public ArrayList<ModuleModel> modules;

    public FormModel(String id, String name, ArrayList<ModuleModel> moduleModels, String icon) {
        this.id = id;
        this.name = name;
        this.modules = moduleModels;
        this.icon = icon;
    }
}
