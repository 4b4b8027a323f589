/*
 * Callbacks the list adapter uses to ask its host to open a stored temporary form or to delete it.
 */
package com.solbedor.Scenes.home.tabitem.temporary;

import com.solbedor.Scenes.home.tabitem.temporary.models.TemporaryFormModel;

public interface TemporaryFormListener {

    void onFormDelete(TemporaryFormModel model);
    void onFormOpen(TemporaryFormModel model, int position);

}
