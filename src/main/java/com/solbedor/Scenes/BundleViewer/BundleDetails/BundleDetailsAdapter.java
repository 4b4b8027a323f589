/*
 * Turns a list of ModuleDetailModel entries into RecyclerView rows, one row per module. Each
 * module's type string is mapped to a numeric view type. onCreateViewHolder inflates the layout
 * and holder for that number. onBindViewHolder then builds a fresh binder or manager for the same
 * number, which fills the row and reports user actions to the ModuleActionListener. The three
 * switches must stay in step, so a number added to one needs matching cases in the others. The
 * adapter owns the list, replaces it wholesale and refreshes every row on each change.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.AudioViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.AztecViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.CheckboxViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.GenericViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.GpsViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.PhotoListViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.PhotoViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.PlainViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.SignatureViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.TextViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.VideoViewHolder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.CheckboxBinder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.GpsBinder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.PhotoBinder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.PlainBinder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.SignatureBinder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.TextBinder;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.TextRow;
import com.solbedor.Scenes.BundleViewer.BundleDetails.binders.VideoRow;
import com.solbedor.Scenes.BundleViewer.BundleDetails.rows.media.AudioRow;
import com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AztecManager.AztecItemManager;
import com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.PhotoManager.PhotoItemManager;

import java.util.ArrayList;

public class BundleDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate every row layout, and handed to the OCR, photo and signature binders that
     * need it.
     */
    private Context context;
    /**
     * Backing list; it starts empty and is only refilled in place, so the reference returned by
     * getModules never changes.
     */
    private ArrayList<ModuleDetailModel> modules;
    /**
     * Passed unchanged to every binder so that row actions reach whoever created the adapter.
     */
    private ModuleActionListener listener;

    public BundleDetailsAdapter(Context context, ModuleActionListener listener) {
        this.context = context;
        this.listener = listener;
        modules = new ArrayList<>();
    }

    /**
     * Clears the internal list and then copies the given entries into it, so later changes to the
     * caller's list do not reach the adapter. result must be non-null for addAll.
     * notifyDataSetChanged makes every visible row rebind.
     */
    public void setModules(ArrayList<ModuleDetailModel> result) {
        modules.clear();
        modules.addAll(result);
        notifyDataSetChanged();
    }

    public void clearModules() {
        modules.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy; edits made through it show on screen only after
     * a later notify call.
     */
    public ArrayList<ModuleDetailModel> getModules() {
        return modules;
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The module's type must be non-null, because a switch on a null String throws
        // NullPointerException. Example: "DatePicker" gives 2, the same as "Textbox", so it gets
        // the key-value layout and is filled by TextRow.
        switch (modules.get(position).type) {
            case "Label":
                return 1;
            case "GPS":
                return 11;
            case "Textbox":
            case "DatePicker":
                return 2;
            case "Checkbox":
                return 3;
            case "PolicyOCR":
            case "InvoiceOCR":
                return 4;
            case "Aztec":
            case "PVR":
            case "TVR":
                return 5;
            case "Video":
                return 6;
            case "Audio":
                return 7;
            case "Document":
            case "Photo":
            case "DocumentChinese":
                return 8;
            case "Combo":
                return 9;
            case "Signature":
                return 10;
            // Unknown type strings fall to 0, which onCreateViewHolder serves with the unsupported
            // layout.
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, which RecyclerView set from getItemViewType when
        // it created the holder, so binder and holder always agree. A new binder object is made on
        // every bind and nothing is kept between binds. Type 0 has no case here, so unsupported
        // rows keep the static content of their layout.
        switch (holder.getItemViewType()) {
            case 1:
                new PlainBinder(holder, modules.get(position), listener).bind();
                break;
            case 2:
                new TextRow(holder, modules.get(position), listener).bind();
                break;
            case 3:
                new CheckboxBinder(holder, modules.get(position), listener).bind();
                break;
            case 4:
                // OCR rows here and photo rows (type 8) both need the Context, which is set before
                // bind is called.
                PhotoBinder binder = new PhotoBinder(holder, modules.get(position), listener);
                binder.setContext(context);
                binder.bind();
                break;
            case 5:
                AztecItemManager manager = new AztecItemManager(holder, modules.get(position), listener);
                manager.bind();
                break;
            case 6:
                new VideoRow(holder, modules.get(position), listener).bind();
                break;
            case 7:
                new AudioRow(holder, modules.get(position), listener).bind();
                break;
            case 8:
                PhotoItemManager photoItemManager = new PhotoItemManager(holder, modules.get(position), listener);
                photoItemManager.setContext(context);
                photoItemManager.bind();
                break;
            // Combo rows share the key-value holder with type 2 but are filled by TextBinder
            // rather than TextRow.
            case 9:
                new TextBinder(holder, modules.get(position), listener).bind();
                break;
            case 10:
                new SignatureBinder(holder, modules.get(position), listener, context).bind();
                break;
            case 11:
                new GpsBinder(holder, modules.get(position), listener).bind();
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int type) {
        // The cases are not in numeric order, but each number from 1 to 11 has its own branch;
        // types 2 and 9 inflate the same key-value layout into a TextViewHolder. attachToRoot is
        // false because RecyclerView adds the row to the parent itself; the parent is still passed
        // so the row gets its layout params.
        switch (type) {
            case 1:
                View labelView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_label, parent, false);
                return new GenericViewHolder(labelView);
            case 2:
                View keyValView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_key_value, parent, false);
                return new TextViewHolder(keyValView);
            case 5:
                View aztecView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_aztec, parent, false);
                return new AztecViewHolder(aztecView);
            case 3:
                View checkboxView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_checkbox, parent, false);
                return new CheckboxViewHolder(checkboxView);
            case 4:
                View ocrView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_ocr, parent, false);
                return new PhotoListViewHolder(ocrView);
            case 6:
                View videoView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_video, parent, false);
                return new VideoViewHolder(videoView);
            case 7:
                View audioView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_audio, parent, false);
                return new AudioViewHolder(audioView);
            case 8:
                View photoView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_photo, parent, false);
                return new PhotoViewHolder(photoView);
            case 9:
                View textView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_key_value, parent, false);
                return new TextViewHolder(textView);
            case 10:
                View signatureView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_signature, parent, false);
                return new SignatureViewHolder(signatureView);
            case 11:
                View gpsView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_gps, parent, false);
                return new GpsViewHolder(gpsView);
            // Type 0, and any number without a case, gets the unsupported layout in a
            // PlainViewHolder.
            default:
                View unsupportedView = LayoutInflater.from(context)
                        .inflate(R.layout.bundle_details_unsupported, parent, false);
                return new PlainViewHolder(unsupportedView);
        }
    }

}
