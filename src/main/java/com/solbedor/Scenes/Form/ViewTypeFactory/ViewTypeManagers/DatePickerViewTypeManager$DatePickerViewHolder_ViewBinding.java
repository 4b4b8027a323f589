/*
 * Binds the date-picker holder's views after the shared form-holder binding: the label, the time
 * text, the clickable row and the info text are looked up by id and stored in the holder, and
 * ButterKnife's required lookups throw if any view is absent or has the wrong type.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class DatePickerViewTypeManager$DatePickerViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
    public DatePickerViewTypeManager$DatePickerViewHolder_ViewBinding(DatePickerViewTypeManager.DatePickerViewHolder datePickerViewHolder, View view) {
        super(datePickerViewHolder, view);
        datePickerViewHolder.calendarLabelView = Utils.findRequiredViewAsType(view, R.id.calendarLabel, "field 'calendarLabelView'", TextView.class);
        datePickerViewHolder.calendarTimeView = Utils.findRequiredViewAsType(view, R.id.calendarContent, "field 'calendarTimeView'", TextView.class);
        // Kept as a plain View because it only takes the click listener the manager sets.
        datePickerViewHolder.calendarRow = Utils.findRequiredView(view, R.id.calendarRow, "field 'calendarRow'");
        datePickerViewHolder.infoView = Utils.findRequiredViewAsType(view, R.id.infoView, "field 'infoView'", TextView.class);
    }

  @Override
  public void unbind() {
  }
}
