/*
 * Lists OCR results as label and value rows. setItems replaces the list and addItems appends to
 * it, each followed by a full notifyDataSetChanged. onBindViewHolder copies one model's name and
 * value into a recycled row.
 */
package com.solbedor.Scenes.BundleViewer.OCRDetails.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.OCRModel;
import com.solbedor.R;

import java.util.ArrayList;

public class OCRListViewAdapter extends RecyclerView.Adapter<OCRListViewAdapter.ViewHolder> {

    private Context context;

    private ArrayList<OCRModel> items;

    public OCRListViewAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(OCRListViewAdapter.ViewHolder holder, final int position) {
        // The name fills the label and the value fills the value view. Both texts are set on every
        // bind, so a recycled row never keeps the previous row's text.
        holder.label.setText(items.get(position).name);
        holder.value.setText(items.get(position).value);
    }

    public void setItems(ArrayList<OCRModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public OCRListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ocr_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public void addItems(ArrayList<OCRModel> models) {
        // Rows are appended after the existing ones without clearing, so calling this twice with
        // the same models shows them twice.
        this.items.addAll(models);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            // The label and value fields are filled by the matching ViewBinding class.
            ButterKnife.bind(this, itemView);
        }
    }
}
