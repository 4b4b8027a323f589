/*
 * Common base for form field managers: keeps the module model that subclasses read, takes the
 * field id from it, and hands the animation calls to the view holder that each subclass supplies
 * through getViewHolder.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormFieldType;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;

public abstract class BaseViewTypeManager implements FormFieldType {

  protected ModuleModel moduleModel;

  public BaseViewTypeManager(ModuleModel moduleModel) {
    this.moduleModel = moduleModel;
  }

  @Override
  public FormViewHolder.AnimationResult hideAnimation() {
    return getViewHolder().showInfo();
  }

  @Override
  public FormViewHolder.AnimationResult showAnimation() {
    return getViewHolder().hideInfo();
  }

  @Override
  public boolean isValid() {
    // True only for non-empty info text.
    return moduleModel.info != null && moduleModel.info.length() > 0;
  }

  @Override
  public String getId() {
    return moduleModel.id;
  }

  public abstract FormViewHolder getViewHolder();
}
