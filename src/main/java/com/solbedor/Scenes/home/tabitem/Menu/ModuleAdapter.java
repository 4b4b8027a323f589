package com.solbedor.Scenes.home.tabitem.Menu;

import android.view.View;
import android.widget.ImageView;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;

import pl.zalnozo.fonticons.Icons.FontIcon;
import pl.zalnozo.fonticons.Icons.IconicFontDrawable;
import pl.zalnozo.fonticons.Icons.IconsMap;

/**
 * Menu rows for the modules of a single form. The module type decides both the default icon and
 * what a click opens.
 */
public class ModuleAdapter extends MenuItemAdapter<ModuleModel>
{
	private MenuView fragment;
	
	public ModuleAdapter(MenuView fragment)
	{
		super(fragment);
		this.fragment = fragment;
	}
	
	@Override
	protected void bindItem(ViewHolder holder, ModuleModel model)
	{
		holder.name.setText(model.label);
		// An explicit icon name takes precedence over the type-based default.
		if(model.icon != null && !model.icon.equals(""))
		{
			setIconFont(holder.icon, model.icon);
		}
		else
		{
			setModuleIcon(model, holder);
		}
	}

	@Override
	protected void bindItemAt(ViewHolder holder, ModuleModel module, int position)
	{
		holder.button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openModule(module);
			}
		});
	}
	
	/*
	 * Calls the associated open function in the fragment from the module type.  	
	 */
	
	private void openModule(ModuleModel model)
	{
		// Aztec and PVR both open the barcode module. An unknown type does nothing on click. A
		// null type throws NullPointerException in the switch.
		switch (model.type)
		{
			case "Photo":
				fragment.openPhoto(model);
				break;
			case "Document":
			case "DocumentChinese":
				fragment.openDocument(model);
				break;
			case "Aztec":
			case "PVR":
				fragment.openBarcode(model);
				break;
			case "TVR":
				fragment.openTvr(model);
				break;
			case "Audio":
				fragment.openAudio(model);
				break;
			case "Video":
				fragment.openVideo(model);
				break;
			case "Signature":
				fragment.openSignature(model);
				break;
		}
	}
	
	/*
	 * Sets the module icon from the module type.  	
	 */
	
	private void setModuleIcon(ModuleModel model, ViewHolder holder)
	{
		// PVR is the only type drawn from a bitmap resource. Signature shares the document glyph.
		// An unknown type gets no icon.
		switch (model.type)
		{
			case "Photo":
				setIconFont(holder.icon, "icon-camera-front");
				break;
			case "Document":
			case "DocumentChinese":
				setIconFont(holder.icon, "icon-document-1");
				break;
			case "Aztec":
				setIconFont(holder.icon, "icon-qr-code");
				break;
			case "PVR":
				setIconResource(holder.icon, R.drawable.ic_pvr);
				break;
			case "TVR":
				setIconFont(holder.icon, "icon-camera");
				break;
			case "Audio":
				setIconFont(holder.icon, "icon-microphone-2");
				break;
			case "Video":
				setIconFont(holder.icon, "icon-video-camera-1");
				break;
			case "Signature":
				setIconFont(holder.icon, "icon-document-1");
				break;
			default:
				holder.icon.setImageDrawable(null);
				break;
		}
	}
	
	/*
	 * Sets the module icon view to font icon.  	
	 */
	
	private void setIconFont(ImageView view, String iconName)
	{
		// Builds a new drawable on every bind, using the fragment's context.
		FontIcon icons = new FontIcon(IconsMap.getFontIconModel(fragment.getActivityContext(), iconName));
		view.setImageDrawable(new IconicFontDrawable(fragment.getActivityContext(), icons));
	}

	/*
	 * Sets the module icon view to a fixed icon.  	
	 */
	
	private void setIconResource(ImageView view, int icon)
	{
		view.setImageResource(icon);
	}
}
