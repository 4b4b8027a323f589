/*
 * RecyclerView holder that looks up the row container and label views once, at construction, so
 * binding code can use the fields directly. Either field is null if the item layout lacks that id.
 */
package com.solbedor.Utils.Base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.R;

public abstract class RowViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout rowLayout;
    public TextView labelView;

    public RowViewHolder(View itemView) {
        super(itemView);
        rowLayout = itemView.findViewById(R.id.row);
        labelView = itemView.findViewById(R.id.label);
    }
}
