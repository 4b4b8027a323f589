/*
 * Displays a flat list of header and form rows built by TemporaryListBuilder, choosing the holder
 * and the binding by each row's type. Form rows show the name, the creation time, the time left
 * before expiry and an optional icon, and they report taps and deletes to a TemporaryFormListener.
 * Deleting takes two steps. stageRemoval records the row, plus its header when it is the group's
 * only form, and confirmDelete removes the row at once and shows a dialog. Cancelling reinserts
 * the staged rows, while confirming asks the listener to delete the stored form.
 */
package com.solbedor.Scenes.home.tabitem.temporary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.R;
import com.solbedor.Scenes.home.tabitem.temporary.TemporaryFormListener;
import com.solbedor.Scenes.home.tabitem.temporary.models.GroupedTemporaryListModel;
import com.solbedor.Scenes.home.tabitem.temporary.models.TemporaryFormModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zalnozo.fonticons.Icons.FontIcon;
import pl.zalnozo.fonticons.Icons.IconicFontDrawable;
import pl.zalnozo.fonticons.Icons.IconsMap;

public class TemporaryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Flat rows in display order, with each header just before its group's form rows; setItems
     * replaces the whole list, while removal and undo edit it in place.
     */
    private List<TemporaryListItem> items;
    private TemporaryFormListener listener;
    /**
     * The last staged removal, which undoRemoval uses; each new stageRemoval replaces it.
     */
    private PendingRemoval pendingRemoval;

    public TemporaryListAdapter(Context context, TemporaryFormListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    private void bindItem(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        // Only called for item rows, so the holder is a TemporaryItemHolder and the row's payload
        // is a form.
        TemporaryItemHolder holder = (TemporaryItemHolder) viewHolder;
        final TemporaryFormModel model = items.get(position).getItem();

        //hide divider of the last item in a group
        if (isLastInGroup(position)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        String name = model.name;
        // The name must be non-null here because equals is called on it; an empty name falls back
        // to the no_name_title text.
        if (name.equals(""))
        {
            holder.name.setText(context.getResources().getText(R.string.no_name_title));
        }
        else
        {
            holder.name.setText(name);
        }

        holder.time.setText(model.getCreationDateText());

        Date currentTime = new Date();
        long timeInMilliseconds = currentTime.getTime() - model.lastModificationDateTime.getTime();
        // Whole days since the last change, truncated, the same measure as the seven-day purge in
        // the fragment.
        long timeInDays = timeInMilliseconds / (1000 * 60 * 60 * 24);

        // Below 6 whole days the label counts days, so a form 2 days old shows 6 - 2 = 4; from day
        // 6 on it switches to hours.
        if (timeInDays < 6) {
            holder.deleteTime.setText(String.format((String) context.getResources()
                    .getText(R.string.temp_item_delete_days), 6 - timeInDays));
        }
        else {
            // This is the hours since the change minus the 144 hours of the first six days: at 150
            // hours it is 6, so 24 - 6 = 18 hours are shown.
            timeInDays = timeInMilliseconds / (1000 * 60 * 60) - (24 * 6);
            holder.deleteTime.setText(String.format((String) context.getResources()
                    .getText(R.string.temp_item_delete_hours), 24 - timeInDays));
        }

        // Cleared first because holders are recycled, and a previous row's icon would otherwise
        // stay visible.
        holder.image.setImageDrawable(null);

        if (model.icon != null && !model.icon.equals("")) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            loadIcon(holder.image, model.icon);
        } else {
            holder.imageContainer.setVisibility(View.GONE);
        }

        // The position is read at click time with getAdapterPosition, not taken from bind time, so
        // it follows later inserts and removals.
        holder.row.setOnClickListener(e -> listener.onFormOpen(model, viewHolder.getAdapterPosition()));

        // Tapping the trash icon follows the same stage-then-confirm path as a swipe.
        holder.trashContainer.setOnClickListener(e -> {
            stageRemoval(viewHolder);
            confirmDelete(viewHolder);
        });
    }

    private void bindHeader(RecyclerView.ViewHolder viewHolder)
    {
        TemporaryHeaderHolder header = (TemporaryHeaderHolder) viewHolder;
        // Reads the row through the holder's adapter position rather than the position passed to
        // onBindViewHolder.
        header.setTitle(items.get(viewHolder.getAdapterPosition()).getHeaderValue().getTitle());
    }

    public void refresh()
    {
        // Rebinds every row without changing the items.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) { return getItems().get(position).getType(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder.getItemViewType() == TYPE_ITEM)
        {
            bindItem(holder, position);
        }
        else if (holder.getItemViewType() == TYPE_HEADER)
        {
            bindHeader(holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any view type other than TYPE_ITEM gets the header layout.
        if (viewType == TYPE_ITEM) {
            View v = inflater.inflate(R.layout.temporary_list_item, parent, false);
            viewHolder = new TemporaryItemHolder(v);
        }
        else {
            View v = inflater.inflate(R.layout.temporary_list_header, parent, false);
            viewHolder = new TemporaryHeaderHolder(v);
        }

        return viewHolder;
    }

    public void setItems(List<GroupedTemporaryListModel> items) {
        // Null leaves the current rows unchanged, while an empty list clears them because
        // buildItems returns an empty list.
        if (items != null) {
            this.items = TemporaryListBuilder.buildItems(context, items);
            notifyDataSetChanged();
        }
    }

    /**
     * True when the row directly follows a header and is either the last row or followed by
     * another header. For rows [H, A, H, B], positions 1 and 3 both give true. Position 0 always
     * gives false.
     */
    private boolean isOnlyItemInGroup(int position){
        return position > 0
                && items.get(position-1).getType() == TYPE_HEADER
                && (items.size() == position+1 || (items.size() > position+1 && items.get(position+1).getType() == TYPE_HEADER));
    }

    /**
     * True when the next row is a header, or when the row is the last row.
     */
    private boolean isLastInGroup(int position) {
        // For rows [H, A, B], position 1 gives false and position 2 gives true.
        return position > 0 && (items.size() == position + 1
                || items.get(position + 1).getType() == TYPE_HEADER);
    }

    private void removeAt(int position) {
        //if only item of its group, remove its header too
        if(isOnlyItemInGroup(position)){
            // The form row is removed before its header, so position - 1 still points at the
            // header for the second removal.
            items.remove(position);
            notifyItemRemoved(position);
            items.remove(position-1);
            notifyItemRemoved(position-1);
        }
        else{
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void confirmDelete(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // The row is captured before removal so the dialog's confirm handler can still pass its
        // form to the listener.
        final TemporaryListItem item = items.get(position);

        // The row leaves the list at once, and the dialog decides whether it comes back.
        removeAt(position);

        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_delete_title)
                .setMessage(R.string.dialog_delete_body)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    // Only confirming deletes the stored form; the row is already gone from the
                    // adapter.
                    listener.onFormDelete(item.getItem());
                    Toast.makeText(context, "Temporary form has been removed", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                    // Both Cancel and cancelling the dialog without a choice reinsert the staged
                    // rows.
                    undoRemoval();
                })
                .setOnCancelListener(dialog -> undoRemoval())
                .show();
    }

    public void stageRemoval(RecyclerView.ViewHolder viewHolder) {
        // Must run before confirmDelete, while the row is still at this position in the list.
        int position = viewHolder.getAdapterPosition();
        pendingRemoval = new PendingRemoval(items.get(position), position);

        //keep header if there's no other items in group
        if(isOnlyItemInGroup(position)){
            // The header sits directly above, at position - 1, because the row is its group's only
            // form.
            pendingRemoval.setHeader(items.get(position-1));
        }
    }

    private void undoRemoval() {
        if (pendingRemoval != null) {
            // The positions recorded at staging are reused, so they assume the list has not
            // changed in between.
            int startPosition = pendingRemoval.position;
            boolean rangedNotify = false;
            if(pendingRemoval.header != null){
                // The header goes back first at position - 1 so the item lands after it at
                // startPosition. For a row staged at 3 with a header, the header returns to 2, the
                // item to 3, and rows 2 and 3 are announced as inserted.
                items.add(startPosition - 1, pendingRemoval.header);
                rangedNotify = true;
            }
            items.add(startPosition, pendingRemoval.item);
            if(rangedNotify){
                notifyItemRangeInserted(startPosition - 1, 2);
            }
            else{
                notifyItemInserted(startPosition);
            }
        }
    }

    public List<TemporaryListItem> getItems()
    {
        return items;
    }

    private void loadIcon(ImageView view, String iconName)
    {
        // Looks up the icon model by name in the font icon map and renders it as a drawable.
        FontIcon icon = new FontIcon(IconsMap.getFontIconModel(context, iconName));

        IconicFontDrawable iconicDrawable = new IconicFontDrawable(context, icon);
        view.setImageDrawable(iconicDrawable);
    }

    /**
     * Holds only the header title view.
     */
    public static class TemporaryHeaderHolder extends RecyclerView.ViewHolder
    {
        public TextView title;

        TemporaryHeaderHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.header_item_title);
        }

        void setTitle(String title)
        {
            this.title.setText(title);
        }
    }

    /**
     * Each field maps to a view in the temporary_list_item layout, looked up once when the holder
     * is created.
     */
    public class TemporaryItemHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public LinearLayout row;
        public TextView time;
        public TextView name;
        public TextView deleteTime;
        public RelativeLayout imageContainer;
        public RelativeLayout trashContainer;
        public View divider;

        TemporaryItemHolder(View view)
        {
            super(view);
            row = view.findViewById(R.id.temporary_list_row);
            image = view.findViewById(R.id.temp_img);
            name = view.findViewById(R.id.temp_name);
            time = view.findViewById(R.id.temp_time);
            deleteTime = view.findViewById(R.id.delete_time);
            imageContainer = view.findViewById(R.id.image_form_container);
            trashContainer = view.findViewById(R.id.trash_container);
            divider = view.findViewById(R.id.line_between);
        }
    }

    /**
     * Must equal TemporaryListItem's constants, because getItemViewType returns those values and
     * these are compared against them.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Snapshot of a removed row, its position, and the header removed with it, if any.
     */
    private static class PendingRemoval {
        private TemporaryListItem header;
        private TemporaryListItem item;
        private int position;

        PendingRemoval(TemporaryListItem item, int position){
            // Starts without a header; stageRemoval adds one afterwards when it is needed.
            this(null, item, position);
        }

        PendingRemoval(TemporaryListItem header, TemporaryListItem item, int position) {
            this.header = header;
            this.item = item;
            this.position = position;
        }

        void setHeader(TemporaryListItem header) {
            this.header = header;
        }
    }
}
