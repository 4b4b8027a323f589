/*
 * Shows a form module whose value is a date, a time or both, picked through dialogs the
 * FormCallbacks launcher opens with this manager as callback; moduleModel.inputType chooses the
 * picker, the format and the output. selectedDate holds the current pick with a zero-based month,
 * and each picker callback replaces it, rewrites the shown text and marks the field valid. A
 * defaultValue of "0" fills in the current time and records it in savedDate, so hasValue reports
 * only a change from it. setOutputValue parses back the same formats getOutputValues writes.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;
import com.solbedor.Scenes.Form.ViewTypeFactory.PickedDateModel;
import com.solbedor.Scenes.Form.ViewTypeFactory.RequiredNotSetException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.zalnozo.datetimepickerdialog.DateTimePicker.OnDateTimeSetListener;

public class DatePickerViewTypeManager extends BaseViewTypeManager implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, OnDateTimeSetListener {

    private DatePickerViewHolder holder;
    /**
     * Opens the pickers; the click handlers pass this manager so results come back through
     * onDateSet, onTimeSet or onDateTimeSet.
     */
    private final FormCallbacks launcher;
    /**
     * Null until a default, a pick, setOutputValue or restoreState fills it; a time-only model
     * carries just hour and minute.
     */
    private PickedDateModel selectedDate;
    /**
     * Baseline set only by initDefaultDateTime; stays null when no default was applied.
     */
    private PickedDateModel savedDate;

    /**
     * The four view fields are assigned by the binding class from their layout ids.
     */
    class DatePickerViewHolder extends FormViewHolder {
        protected TextView calendarLabelView;

        protected TextView calendarTimeView;

        protected View calendarRow;

        protected TextView infoView;

        DatePickerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public DatePickerViewTypeManager(ModuleModel moduleModel, FormCallbacks launcher) {
        super(moduleModel);
        this.launcher = launcher;
        this.selectedDate = null;
    }

    /**
     * Builds the default from the current clock. Example: at 14:05 a Time module shows "14:05" and
     * holds hour 14, minute 5. The default branch stores all five fields but shows only the date.
     */
    private void initDefaultDateTime() {
        SimpleDateFormat simpleDateFormat;

        Calendar calendar = Calendar.getInstance();

        // Time-only models are built from hour and minute alone.
        switch (moduleModel.inputType) {
            case "DateTime":
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                selectedDate = new PickedDateModel(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                break;
            case "Date":
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                selectedDate = new PickedDateModel(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case "Time":
                simpleDateFormat = new SimpleDateFormat("HH:mm");
                selectedDate = new PickedDateModel(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                break;
            default:
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                selectedDate = new PickedDateModel(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                break;
        }

        // Same object as selectedDate, so hasValue stays false until a picker replaces
        // selectedDate with a new model.
        savedDate = selectedDate;

        // The text is formatted straight from the calendar, not from selectedDate.
        String dateTimeString = simpleDateFormat.format(calendar.getTime());
        holder.calendarTimeView.setText(dateTimeString);
        holder.showValidSign();
    }

    private View.OnClickListener createDateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker is seeded with selectedDate, which may still be null.
                launcher.showDatePicker(DatePickerViewTypeManager.this, selectedDate);
            }
        };
    }

    private View.OnClickListener createDateTimeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.showDateTimePicker(DatePickerViewTypeManager.this, selectedDate);
            }
        };
    }

    private View.OnClickListener createTimeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.showTimePicker(DatePickerViewTypeManager.this, selectedDate);
            }
        };
    }

    /**
     * For an inputType other than the three named, and when nothing is picked, the value stays an
     * empty string.
     */
    @Override
    public List<OutputValueModel> getOutputValues() {
        String outputValue = "";
        if (selectedDate != null) {
            switch (moduleModel.inputType) {
                case "Date":
                    // java.util.Date's field constructor takes the year minus 1900 and a
                    // zero-based month, matching the month PickedDateModel holds.
                    Date date = new Date(selectedDate.getYear() - 1900, selectedDate.getMonth(), selectedDate.getDay());
                    outputValue = formatDate(new SimpleDateFormat("yyyy-MM-dd"), date);
                    break;
                case "Time":
                    // Year, month and day of zero only fill the constructor; the HH:mm pattern
                    // prints hour and minute alone, so 9 and 5 give "09:05".
                    Date time = new Date(0, 0, 0, selectedDate.getHour(), selectedDate.getMinute());
                    outputValue = formatDate(new SimpleDateFormat("HH:mm"), time);
                    break;
                case "DateTime":
                    Date dateTime = new Date(selectedDate.getYear() - 1900, selectedDate.getMonth(), selectedDate.getDay(), selectedDate.getHour(), selectedDate.getMinute());
                    outputValue = formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm"), dateTime);
                    break;
            }
        }

        List<OutputValueModel> outputs = new ArrayList<>();
        OutputValueModel output = new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, outputValue);
        outputs.add(output);

        return outputs;
    }

    /**
     * Without a baseline any pick counts; with one, a value counts only when
     * PickedDateModel.equals says it differs from the default.
     */
    @Override
    public boolean hasValue() {
        if (savedDate == null) {
            if (selectedDate == null) {
                return false;
            } else {
                return true;
            }
        }

        return selectedDate.equals(savedDate) ? false : true;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return holder;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePickerDialog reports a zero-based month, stored unchanged.
        selectedDate = new PickedDateModel(year, month, dayOfMonth);

        Date calendarTime = new Date(year - 1900, month, dayOfMonth);
        String dateTimeString = formatDate(new SimpleDateFormat("yyyy-MM-dd"), calendarTime);
        holder.calendarTimeView.setText(dateTimeString);
        holder.showValidSign();
    }

    @Override
    public void onDateTimeSet(MaterialDialog dialog, int year, int month, int dayOfMonth, int hour, int minute) {
        selectedDate = new PickedDateModel(year, month, dayOfMonth, hour, minute);
        Date calendarTime = new Date(selectedDate.getYear() - 1900, selectedDate.getMonth(), selectedDate.getDay(), selectedDate.getHour(), selectedDate.getMinute());
        String dateTimeString = formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm"), calendarTime);

        holder.calendarTimeView.setText(dateTimeString);
        holder.showValidSign();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Replaces any earlier date with a time-only model.
        selectedDate = new PickedDateModel(hour, minute);
        Date time = new Date(0, 0, 0, hour, minute);
        String dateTimeString = formatDate(new SimpleDateFormat("HH:mm"), time);
        holder.calendarTimeView.setText(dateTimeString);
        holder.showValidSign();
    }

    @Override
    public View createView(Context context) {
        // Inflated without a parent; the holder must exist before the default is applied below.
        View view = LayoutInflater.from(context).inflate(R.layout.module_date_picker, null);

        holder = new DatePickerViewHolder(view);
        holder.calendarLabelView.setText(moduleModel.label);

        String info = moduleModel.info;
        if (info != null) {
            holder.infoView.setText(info);
        }

        holder.setRequired(moduleModel.isRequired);

        // Any inputType other than Time or DateTime gets the date picker.
        switch (moduleModel.inputType) {
            case "Date":
                holder.calendarRow.setOnClickListener(createDateClickListener());
                break;
            case "Time":
                holder.calendarRow.setOnClickListener(createTimeClickListener());
                break;
            case "DateTime":
                holder.calendarRow.setOnClickListener(createDateTimeClickListener());
                break;
            default:
                holder.calendarRow.setOnClickListener(createDateClickListener());
                break;

        }

        // Only a defaultValue of exactly "0" produces a default; other default values are not
        // applied here.
        String defaultValue = moduleModel.defaultValue;
        if (defaultValue != null && defaultValue.equals("0")) {
            initDefaultDateTime();
        }

        return view;
    }

    @Override
    public List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException {
        // Checks only that something is set, so a default from initDefaultDateTime satisfies a
        // required module.
        if (moduleModel.isRequired && selectedDate == null) {
            throw new RequiredNotSetException(moduleModel.id, moduleModel.label);
        }

        return getOutputValues();
    }

    @Override
    public void saveState(Bundle bundle) {
        // Only selectedDate is saved, under the bare module id; savedDate is not.
        bundle.putSerializable(moduleModel.id, selectedDate);
    }

    @Override
    public void setValues(List<Object> values) {
        if (values != null && values.size() > 0) {
            // Shows the first value's text without changing selectedDate, so the outputs stay as
            // they were.
            holder.calendarTimeView.setText(values.get(0).toString());
        }
    }

    @Override
    public void setOutputValue(OutputValueModel output, Context context) {
        // Empty strings are skipped. Example: "09:30" splits into two parts and gives hour 9,
        // minute 30, while a full date-time gives five parts; the raw string is then shown as is.
        if (output != null && !output.getValue().equals("")) {
            int[] dateValues = parseDateParts(output.getValue());
            // Input is "yyyy-MM-dd", "HH:mm" or "yyyy-MM-dd HH:mm". The month is lowered by one to
            // the zero-based form used by the pickers, e.g. part "03" becomes 2.
            if (dateValues.length == 2)
                selectedDate = new PickedDateModel(dateValues[0], dateValues[1]);
            else if (dateValues.length == 5)
                selectedDate = new PickedDateModel(dateValues[0], dateValues[1] - 1, dateValues[2], dateValues[3], dateValues[4]);
            else
                selectedDate = new PickedDateModel(dateValues[0], dateValues[1] - 1, dateValues[2]);
            holder.calendarTimeView.setText(output.getValue());
            holder.showValidSign();
        }
    }

    /**
     * Splits on hyphen, space and colon and parses each part as a decimal int, so "09:30" becomes
     * {9, 30}; a non-numeric part throws NumberFormatException.
     */
    private int[] parseDateParts(String dateString) {
        String[] dateParts = dateString.split("[- :]");
        int[] intDates = new int[dateParts.length];

        for (int i = 0; i < dateParts.length; i++) {
            intDates[i] = Integer.parseInt(dateParts[i]);
        }

        return intDates;
    }

    @Override
    public void restoreState(Bundle bundle) {
        // getSerializable gives null when the id is absent, and the view is then left untouched.
        selectedDate = (PickedDateModel) bundle.getSerializable(moduleModel.id);

        if (selectedDate != null) {
            String restoredDateTime = "";
            // The format is chosen from moduleModel.inputType: "Time" shows as a time, "DateTime"
            // as a full date-time, and anything else as a date.
            if (!"Time".equals(moduleModel.inputType) && !"DateTime".equals(moduleModel.inputType)) {
                Date restoredDateAndTime = new Date(selectedDate.getYear() - 1900, selectedDate.getMonth(), selectedDate.getDay());
                restoredDateTime = formatDate(new SimpleDateFormat("yyyy-MM-dd"), restoredDateAndTime);
            } else if ("Time".equals(moduleModel.inputType)) {
                Date restoredTime = new Date(0, 0, 0, selectedDate.getHour(), selectedDate.getMinute());
                restoredDateTime = formatDate(new SimpleDateFormat("HH:mm"), restoredTime);
            } else {
                Date restoredDateAndTime = new Date(selectedDate.getYear() - 1900, selectedDate.getMonth(), selectedDate.getDay(), selectedDate.getHour(), selectedDate.getMinute());
                restoredDateTime = formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm"), restoredDateAndTime);
            }

            holder.calendarTimeView.setText(restoredDateTime);
            holder.showValidSign();
        }
    }

    /**
     * Formats in the device's default time zone and locale.
     */
    private String formatDate(SimpleDateFormat dateTimeFormat, Date date) {
        return dateTimeFormat.format(date);
    }
}
