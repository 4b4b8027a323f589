/*
 * Fills each list row of the form menu from a FormModel, using the row views that MenuItemAdapter
 * creates and reuses. MenuItemAdapter.getView calls bindItem first and bindItemAt second for every
 * row. bindItem sets the label and icon, and bindItemAt wires the row's click back to the MenuView
 * with the form and its row position.
 */
package com.solbedor.Scenes.home.tabitem.Menu;

import android.view.View;
import android.widget.ImageView;

import com.solbedor.Network.Model.FormModel;

import pl.zalnozo.fonticons.Icons.FontIcon;
import pl.zalnozo.fonticons.Icons.IconicFontDrawable;
import pl.zalnozo.fonticons.Icons.IconsMap;

public class FormAdapter extends MenuItemAdapter<FormModel>
{
	private MenuView fragment;
	
	public FormAdapter(MenuView fragment)
	{
		super(fragment);
		this.fragment = fragment;
	}
	
	@Override
	protected void bindItem(ViewHolder holder, FormModel model)
	{
		// An empty name hides the whole row button, so that form cannot be opened. The name must
		// not be null, or equals throws.
		if (!model.name.equals(""))
		{
			holder.name.setText(model.name);
			holder.button.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.button.setVisibility(View.GONE);
		}
		if (model.icon != null && !model.icon.equals(""))
		{
			setIconFont(holder.icon, model.icon);
		}
		else
		{
			// Clearing the drawable is needed because a recycled row would otherwise keep the
			// previous form's icon.
			holder.icon.setImageDrawable(null);
		}
	}
	
	/*
	 * Sets the form icon view to font icon.  	
	 */
	
	private void setIconFont(ImageView view, String iconName)
	{
		FontIcon icons = new FontIcon(IconsMap.getFontIconModel(fragment.getActivityContext(), iconName));
		view.setImageDrawable(new IconicFontDrawable(fragment.getActivityContext(), icons));
	}

	@Override
	protected void bindItemAt(ViewHolder holder, final FormModel form, final int position)
	{
		// The listener is replaced on every bind, so a recycled row opens the form now shown at
		// this position, not the one it held before.
		holder.button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fragment.openForm(form, position);
			}
		});
	}
}
