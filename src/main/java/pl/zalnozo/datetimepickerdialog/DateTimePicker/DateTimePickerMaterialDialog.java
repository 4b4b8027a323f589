/*
 * Shows a MaterialDialog whose custom layout holds a date picker and a time picker in a
 * ViewSwitcher, and reports the chosen date and time to a listener. The nested builder collects
 * initial values and the listener, and build copies them into a new dialog. On creation the dialog
 * finds its views, wires the OK and Cancel buttons, and pushes the stored values into the pickers.
 * The pickers' change listeners then write every edit back into the same fields. The first OK
 * click moves from the date page to the time page, and the second fires the callback with those
 * fields and dismisses.
 */
package pl.zalnozo.datetimepickerdialog.DateTimePicker;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zalnozo.datetimepickerdialog.R;

public class DateTimePickerMaterialDialog extends MaterialDialog
        implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private OnDateTimeSetListener callback;
    protected View cancelButton;
    protected DatePicker datePicker;
    /**
     * Current selection, seeded from the builder and then overwritten by onDateChanged and
     * onTimeChanged. Month follows DatePicker numbering, where 0 is January.
     */
    private int dayOfMonth, year, month, hourOfDay, minute;
    /**
     * False while the date page shows. The first OK click sets it, so later clicks confirm instead
     * of switching pages.
     */
    private boolean fromTime = false;
    protected View okButton;
    protected TimePicker timePicker;
    protected ViewSwitcher viewSwitcher;

    public DateTimePickerMaterialDialog(MaterialDialog.Builder builder) {
        super(builder);
    }

    /**
     * Called from onCreate before the presets are loaded, because both load methods use the
     * pickers found here.
     */
    private void foundViews() {
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        okButton = findViewById(R.id.ok_button);
        cancelButton = findViewById(R.id.cancel_button);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        okButton.setOnClickListener(positiveAction());
        cancelButton.setOnClickListener(negativeAction());
        // 24-hour mode makes the picker report hourOfDay as 0 to 23.
        timePicker.setIs24HourView(true);
    }

    private void loadPresetDate() {
        // init both sets the shown date and registers this dialog for date changes. Reading the
        // values back makes the fields match what the picker actually shows, which matters when no
        // date was preset.
        datePicker.init(year, month, dayOfMonth, this);
        year = datePicker.getYear();
        month = datePicker.getMonth();
        dayOfMonth = datePicker.getDayOfMonth();
    }

    private void loadPresetTime() {
        // setHour and setMinute exist from API level 23; older versions need the deprecated
        // setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hourOfDay);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hourOfDay);
            timePicker.setCurrentMinute(minute);
        }
        // Added after the preset, so the setter calls above do not reach onTimeChanged; the fields
        // already hold those values anyway.
        timePicker.setOnTimeChangedListener(this);
    }

    private void setInitialValueOfDatePicker(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    private void setInitialValueOfTimePicker(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    protected View.OnClickListener negativeAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the views must be found before either preset method touches the pickers.
        foundViews();
        loadPresetDate();
        loadPresetTime();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.dayOfMonth = dayOfMonth;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    protected View.OnClickListener positiveAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First confirmation switches from the date page to the time page.
                if (!fromTime) {
                    viewSwitcher.showNext();
                    fromTime = true;
                } else {
                    if (callback != null) {
                        // Month is passed as DatePicker gives it, so a March pick arrives as 2.
                        // With no callback set, the dialog still dismisses.
                        callback.onDateTimeSet(DateTimePickerMaterialDialog.this, year, DateTimePickerMaterialDialog.this.month, dayOfMonth, hourOfDay, minute);
                    }
                    DateTimePickerMaterialDialog.this.dismiss();
                }
            }
        };
    }

    public void setCallback(OnDateTimeSetListener callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // Width is 85% of the display width, so a 1080 px display gives 918 px. Here -2 is
        // WRAP_CONTENT for the height and 17 is Gravity.CENTER.
        window.setLayout((int) (((double) size.x) * 0.85d), -2);
        window.setGravity(17);
    }

    public static class DateTimePickerBuilder extends MaterialDialog.Builder {
        private int dayOfMonth;
        private int hourOfDay;
        private OnDateTimeSetListener listener;
        private int minute;
        private int month;
        private int year;

        public DateTimePickerBuilder(Context context) {
            super(context);
            // Every dialog built from this builder uses the date-time layout. The false argument
            // keeps MaterialDialogs from wrapping it in a scroll view.
            customView(R.layout.date_time_picker_dialog, false);
        }

        @Override
        public MaterialDialog build() {
            DateTimePickerMaterialDialog dateTimePickerMaterialDialog = new DateTimePickerMaterialDialog(this);
            // Time is always copied, so an unset time starts the picker at 00:00.
            dateTimePickerMaterialDialog.setInitialValueOfTimePicker(this.hourOfDay, this.minute);
            // A zero year or day means no date was given, and the dialog takes the date the picker shows.
            // Month is not checked, since 0 is January.
            if (!(this.year == 0 || this.dayOfMonth == 0)) {
                dateTimePickerMaterialDialog.setInitialValueOfDatePicker(this.year, this.month, this.dayOfMonth);
            }
            if (this.listener != null) {
                dateTimePickerMaterialDialog.setCallback(this.listener);
            }
            return dateTimePickerMaterialDialog;
        }

        public DateTimePickerBuilder setCallbackListener(OnDateTimeSetListener listener) {
            this.listener = listener;
            return this;
        }

        public DateTimePickerBuilder setInitialValueOfDatePicker(int year, int month, int dayOfMonth) {
            this.year = year;
            this.month = month;
            this.dayOfMonth = dayOfMonth;
            return this;
        }

        public DateTimePickerBuilder setInitialValueOfTimePicker(int hourOfDay, int minute) {
            this.hourOfDay = hourOfDay;
            this.minute = minute;
            return this;
        }
    }
}
