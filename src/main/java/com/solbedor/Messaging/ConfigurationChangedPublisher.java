/*
 * Passes configuration notices from background services to a listening screen through the private
 * "NotiConfChanged" preferences file. notifyChanged and notifyDeleted store a short message keyed
 * by the configuration id. A listener registered by startListening turns each stored value into a
 * Model, hands it to the callback and removes the entry, so each notice is delivered once.
 * startListening clears pending entries first, so notices written while nobody listened are
 * dropped. The Parcelable parts write no state.
 */
package com.solbedor.Messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.solbedor.R;

public class ConfigurationChangedPublisher implements Parcelable {
    /**
     * Parsed form of one stored notice: key is the configuration id, type is 2 (changed) or 4
     * (deleted) as written by this class, and value is optional display text.
     */
    public static class Model implements Parcelable {
        private String key;
        private int type;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public int getType(){
            return type;
        }

        public Model(String key, int type, String value){
            this.key = key;
            this.type = type;
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order key, type, value must match the read order in the Parcel constructor
         * below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeInt(type);
            dest.writeString(value);
        }

        public static final Creator<Model> CREATOR = new Creator<Model>() {
            @Override
            public Model createFromParcel(Parcel in) {
                return new Model(in);
            }

            @Override
            public Model[] newArray(int size) {
                return new Model[size];
            }
        };

        protected Model(Parcel in) {
            key = in.readString();
            type = in.readInt();
            value = in.readString();
        }
    }

    public interface ChangeCallback{
        void onConfigurationChanged(Model model);
    }

    private SharedPreferences preferences;

    /**
     * Set by startListening and cleared by stopListening; this class never reads it.
     */
    public boolean listening;

    private Context context;

    public ConfigurationChangedPublisher(Context context) {
        preferences = context.getSharedPreferences("NotiConfChanged", Context.MODE_PRIVATE);
        this.context = context;
    }

    // Stored message format: "<type>" or "<type>,<text>"
    private Model buildModel(String key, String message){
        // Only the first character is read as the type, so types must be single digits. Example:
        // "4,Text" gives type 4 and value "Text"; "2" alone gives type 2 and a null value.
        int type = Integer.parseInt(message.substring(0, 1));
        String value = message.length() > 1 ? message.substring(2, message.length()) : null;

        return new Model(key, type, value);
    }

    private void storeValue(String key, String message){
        preferences.edit().putString(key, message).apply();
    }

    public void notifyDeleted(String key, String name){
        // Any blocked reason stored for this configuration through UserBlockedNotifier is removed
        // before the deletion notice is posted.
        removeBlockedReason(key);
        storeValue(key, buildMessage(4, name));
    }

    private String deletedMessage(String name){
        String txt = context.getString(R.string.configuration_deleted);
        if (name != null){
            // Drops the last character of the resource string and appends ": " and the name. For
            // example, "Removed." with name "A" becomes "Removed: A". This works the same way in
            // changedMessage.
            txt = txt.substring(0, txt.length() - 1) + ": " + name;
        }
        return txt;
    }

    private void removeBlockedReason(String confId) {
        com.solbedor.Messaging.UserBlockedNotifier.removeBlockedReason(context, confId);
    }

    private void removePreference(String key){
        preferences.edit().remove(key).apply();
    }


    private void clearPreferences(){

        preferences.edit().clear().apply();
    }


    private class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private ChangeCallback callback;

        private PreferenceListener(ChangeCallback callback){
            this.callback = callback;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Removing an entry fires this listener again with a null value. The null check skips
            // it, so removal does not loop.
            String value = sharedPreferences.getString(key, null);
            if (value != null){
                callback.onConfigurationChanged(buildModel(key, value));
                removePreference(key);
            }
        }
    }

    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners. Without this field, the listener could be garbage collected and stop firing.
     */
    private PreferenceListener listener;


    public void startListening(ChangeCallback callback){
        // Unregistering the previous listener means only the latest callback receives notices.
        if (listener != null){
            preferences.unregisterOnSharedPreferenceChangeListener(listener);;
        }

        // Discards notices stored before listening began, so the new callback sees only notices
        // written from now on.
        clearPreferences();

        listener = new PreferenceListener(callback);
        preferences.registerOnSharedPreferenceChangeListener(listener);
        listening = true;
    }

    public void stopListening(){
        if (listener != null){
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
            listener = null;
            listening = false;
        }
    }

    private String changedMessage(String name){
        String txt = context.getString(R.string.configuration_changed);
        if (name != null){
            txt = txt.substring(0, txt.length() - 1) + ": " + name;
        }
        return txt;
    }

    private String buildMessage(int type, String name){
        String message = Integer.toString(type);
        if (name != null){
            // Type 2 uses the changed text and any other type the deleted text. With a null name
            // the message is just the digit.
            message += "," + (type == 2 ? changedMessage(name) : deletedMessage(name));
        }
        return message;
    }

    public void notifyChanged(String key, String name){
        storeValue(key, buildMessage(2, name));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, and the Parcel constructor reads nothing, so a recreated instance has no
     * preferences or context set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected ConfigurationChangedPublisher(Parcel in) {
    }

    public static final Creator<ConfigurationChangedPublisher> CREATOR = new Creator<ConfigurationChangedPublisher>() {
        @Override
        public ConfigurationChangedPublisher createFromParcel(Parcel in) {
            return new ConfigurationChangedPublisher(in);
        }

        @Override
        public ConfigurationChangedPublisher[] newArray(int size) {
            return new ConfigurationChangedPublisher[size];
        }
    };
}
