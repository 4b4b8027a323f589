/*
 * Rich-text form field that adds nothing of its own to AztecViewTypeManager, passing the module
 * model and callbacks straight to it.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;

public class RichTextViewTypeManager extends AztecViewTypeManager {

  public RichTextViewTypeManager(ModuleModel moduleModel, FormCallbacks listener) {
    super(moduleModel, listener);
  }


}
