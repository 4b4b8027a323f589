package com.solbedor.Scenes.home.tabitem.Menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbedor.R;

import java.util.ArrayList;

/**
 * Base list adapter for the menu rows. Every row uses the same form_listview_item layout, and
 * subclasses fill it through bindItem and bindItemAt.
 */
public abstract class MenuItemAdapter<ResultType> extends BaseAdapter
{
	private MenuView fragment;
	private ArrayList<ResultType> items;
	
	/*
	 * The constructor for the abstract item adapter.
	 * @param fragment - the fragment containing the item list
	 */

	public MenuItemAdapter(MenuView fragment)
	{
		super();
		this.fragment = fragment;
		this.items = new ArrayList<>();
	}

	/**
	 * Copies the elements into the adapter's own list, so later changes to newItems do not show up
	 * here. Passing null throws. The list does not redraw until notifyDataSetChanged is called.
	 */
	public void setItems(ArrayList<ResultType> newItems)
	{
		items.clear();
		items.addAll(newItems);
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The id is the row position, so ids are not stable across setItems calls.
		return position;
	}

	@Override
	public View getView(int position, View convertedView, ViewGroup parent)
	{
		View view;
		ViewHolder holder;
		// Recycled rows carry their ViewHolder in the tag. A convertedView must come from this
		// adapter, or the cast fails.
		if (convertedView == null)
		{
			// getInflater must return a LayoutInflater for this cast to succeed.
			LayoutInflater inflater = (LayoutInflater) fragment.getInflater();
			view = inflater.inflate(R.layout.form_listview_item, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			view = convertedView;
			holder = (ViewHolder) view.getTag();
		}
		// Both binds run on every call because a recycled row still holds the previous item's
		// text, icon and listener.
		bindItem(holder, items.get(position));
		bindItemAt(holder, items.get(position), position);
		return view;
	}
	
	/*
	 * Binds the item to a view.
	 * @param holder - the item UI
	 * @param item - the item
	 */
	
	protected abstract void bindItem(ViewHolder holder, ResultType item);
	
	/*
	 * Binds the view to an item.
	 * @param holder - the item UI
	 * @param item - the item
	 * @param position - the item position
	 */
	
	protected abstract void bindItemAt(ViewHolder holder, ResultType item, int position);
	
	class ViewHolder
	{
		public LinearLayout button;
		public ImageView icon;
		public TextView name;
		
		ViewHolder(View view)
		{
			super();
			button = view.findViewById(R.id.formBtn);
			icon = view.findViewById(R.id.formIcon);
			name = view.findViewById(R.id.formName);
		}
	}
}
