/*
 * Describes one input field of a form: label, help text, default and current value, input type,
 * length limits, a required flag and an image size. Gson fills it from JSON. Implementing
 * Serializable lets instances travel by Java serialization, which works because every field is a
 * String, int or boolean.
 */
package com.solbedor.Network.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModuleModel implements Serializable {

    @SerializedName("ID")
    public String id;

    @SerializedName("Label")
    public String label;

    @SerializedName("Info")
    public String info;

    @SerializedName("DefaultValue")
    public String defaultValue;

    @SerializedName("Type")
    public String type;

    @SerializedName("Value")
    public String value;

    @SerializedName("InputType")
    public String inputType;

    /**
     * An int left at 0 when the JSON has no "MaxLength".
     */
    @SerializedName("MaxLength")
    public int maxLength;

    @SerializedName("MinLength")
    public int minLength;

    @SerializedName("Required")
    public boolean isRequired;

    @SerializedName("ImageSize")
    public String imageSize;

    /**
     * Has no JSON annotation, so it is set through the constructor.
     */
    public String icon;

    /**
     * Parameter order differs from field order: value comes before inputType, and icon before
     * defaultValue. Callers must pass arguments in the parameter order.
     */
    public ModuleModel(String id, String type, String label, String info, String value, String inputType, int maxLength, int minLength, boolean isRequired, String icon, String defaultValue) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.info = info;
        this.defaultValue = defaultValue;
        this.value = value;
        this.inputType = inputType;
        this.maxLength = maxLength;
        this.minLength = minLength;
        this.isRequired = isRequired;
        this.icon = icon;
    }
}
