// Stand-in for ListViewAnimations' AlphaInAnimationAdapter (not served): wraps an adapter and fades in each row the first time it is shown.
package com.nhaarman.listviewanimations.appearance.simple;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class AlphaInAnimationAdapter extends BaseAdapter {
    private final BaseAdapter adapter;
    private AbsListView listView;
    private int lastAnimated = -1;

    public AlphaInAnimationAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAbsListView(AbsListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() { return adapter.getCount(); }

    @Override
    public Object getItem(int position) { return adapter.getItem(position); }

    @Override
    public long getItemId(int position) { return adapter.getItemId(position); }

    @Override
    public int getViewTypeCount() { return adapter.getViewTypeCount(); }

    @Override
    public int getItemViewType(int position) { return adapter.getItemViewType(position); }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adapter.getView(position, convertView, parent);
        if (listView == null) throw new IllegalStateException("Call setAbsListView first");
        view.animate().cancel();
        if (position > lastAnimated) {
            lastAnimated = position;
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(300);
        } else {
            view.setAlpha(1f);
        }
        return view;
    }
}
