/*
 * Shows OCR results as an editable list of name hints and value fields, and writes each edit
 * straight back into the backing OCRModel list. Each view holder owns one TextChangeWatcher whose
 * target position is reset on every bind. The watcher reads the adapter's items field at edit
 * time, so getItems returns the edited values.
 */
package com.solbedor.Scenes.OCRDetector.checkocrdata.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.OCRModel;
import com.solbedor.R;

import java.util.ArrayList;

public class CheckOcrDataViewAdapter extends RecyclerView.Adapter<CheckOcrDataViewAdapter.ViewHolder> {

    /**
     * Shared with every watcher: edits change the value field of these OCRModel objects in place.
     */
    private ArrayList<OCRModel> items;

    public CheckOcrDataViewAdapter(ArrayList<OCRModel> items){
        this.items = items;
    }

    public ArrayList<OCRModel> getItems() {
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_ocr_data, parent, false);
        // One watcher per holder, created once and reused whenever RecyclerView rebinds the holder
        // to another row.
        TextChangeWatcher watcher = new TextChangeWatcher();
        return new ViewHolder(view, watcher);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Reads the holder's adapter position rather than the passed index, and uses that same
        // position for the watcher.
        OCRModel item = items.get(viewHolder.getAdapterPosition());
        // Must run before setText below: setText fires onTextChanged, which writes into items at
        // the watcher's position. Set afterwards, the row previously bound to this holder would
        // get this row's text.
        viewHolder.watcher.setPosition(viewHolder.getAdapterPosition());
        viewHolder.hint.setText(item.name);
        // Because the watcher runs during this setText, a null value is stored back as an empty
        // string once the row is bound.
        viewHolder.data.setText(item.value != null ? item.value : "");
        viewHolder.data.setTag(item.key);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Watchers pick up the new list on their next edit, since they read the items field each time.
     */
    public void setItems(ArrayList<OCRModel> items) {
        this.items = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView hint;
        EditText data;
        public TextChangeWatcher watcher;

        public ViewHolder(View itemView, TextChangeWatcher watcher) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.watcher = watcher;
            data.addTextChangedListener(watcher);
        }
    }

    private class TextChangeWatcher implements TextWatcher {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the whole current text, not only the changed range, into the item at the last
            // bound position.
            items.get(position).value = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
