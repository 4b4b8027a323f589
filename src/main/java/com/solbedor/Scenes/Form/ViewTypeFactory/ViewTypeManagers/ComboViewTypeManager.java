/*
 * Shows a form module as a labelled drop-down whose choices come from a JSON array of name/value
 * objects in moduleModel.value, and reports the chosen option back as that option's JSON.
 * createView builds the holder, then fills the spinner, caps its popup height and restores any
 * selection, in that order, since each step reads what the one before built. When labels starts
 * with an empty entry, spinner positions run one ahead of option indexes. saveState and
 * restoreState keep the user-selection flag and the chosen value under keys prefixed with the
 * module id.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;
import com.solbedor.Scenes.Form.ViewTypeFactory.RequiredNotSetException;
import com.solbedor.Utils.Design.CustomSpinner;
import com.solbedor.Utils.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComboViewTypeManager extends BaseViewTypeManager implements AdapterView.OnItemSelectedListener {

    private ComboViewHolder holder;

    /**
     * Value field of the chosen option; null when nothing or the empty entry is chosen, and it can
     * be filled from the default without any user action.
     */
    private String selectedValue;
    /**
     * Parsed choices in JSON order; option i sits at spinner position i, or at i + 1 when
     * hasEmptyOption is true.
     */
    private ArrayList<ComboOption> options;
    /**
     * The list the adapter shows; a label's index here is its spinner position.
     */
    private ArrayList<String> labels;

    /**
     * Set only by onItemSelected once the drop-down has been opened, or by restoreState; hasValue
     * returns it.
     */
    private boolean userSelected;
    /**
     * True when the module is optional or has no default, meaning labels[0] is an empty entry.
     */
    private boolean hasEmptyOption;

    public ComboViewTypeManager(ModuleModel moduleModel) {
        super(moduleModel);
    }

    /**
     * Gson fills name and value from the JSON keys of the same names, and the same class is
     * written back out as the module's output.
     */
    private class ComboOption {
        @SerializedName("name")
        private String name;
        @SerializedName("value")
        private String value;

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    // Limits the spinner's popup to half the screen height when all options would not fit.
    private void configureDropDownHeight(Context context) {
        // computeTotalWidth actually adds up each label's measured height plus padding, so the
        // test compares the stacked list height with half the screen height. For example, with a
        // 2000 px screen the cap is 1000 px; twelve rows of 90 px give 1080 and the popup is held
        // to 1000 px, while ten rows (900) leave it unchanged.
        try {
            int totalWidth = computeTotalWidth(context);
            int desiredHeight = (int) (ScreenUtils.getScreenSize(context)[1] * 0.5f);
            // Spinner keeps its popup in the private field mPopup, read here by reflection; a
            // missing field, or a popup that is not a ListPopupWindow (as in dialog mode), lands
            // in the catch and the height stays as it was.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(holder.spinner);
            if (totalWidth > desiredHeight) {
                popupWindow.setHeight(desiredHeight);
            }
        } catch (final NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills options and labels, which the height check and the selection restore both read, so it
     * must run first.
     */
    private void populateSpinner(final Context context) {
        options = parseOptions();
        labels = buildLabels();

        // The closed spinner uses R.layout.spinner_item; drop-down rows are built by the override
        // below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every property, the background included, is set on each
                // call and not only on new views.
                final TextView view = (TextView) (convertView == null ? new TextView(context) : convertView);
                int padding = (int) context.getResources().getDimension(R.dimen.medium_margin);
                int paddingTopBottom = (int) context.getResources().getDimension(R.dimen.small_margin);
                view.setPadding(padding, paddingTopBottom, padding, paddingTopBottom);
                view.setTextSize(0, context.getResources().getDimension(R.dimen.medium_text));

                // Shades the row of the current selection; the else branch clears a shade a
                // recycled row may still carry.
                if (holder.spinner.getSelectedItemPosition() == position) {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.listHighlightColor));
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                view.setTextColor(ContextCompat.getColor(context, R.color.permanentBlack));
                view.setText(labels.get(position));
                // Runs on the row's next message-queue turn, after the list has taken the returned
                // row, and then gives it wrap-content height and 80% of the screen width so long
                // labels wrap onto several lines.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setSingleLine(false);
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int dropDownWidth = (int) (ScreenUtils.getScreenSize(context)[0] * 0.8f);
                        params.width = dropDownWidth;
                        view.setLayoutParams(params);
                    }
                });
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        holder.spinner.setAdapter(adapter);
        // setDropDownWidth exists only from API 16; the popup is made 80% of the screen width to
        // match the row width set above.
        if (Build.VERSION.SDK_INT >= 16) {
            holder.spinner.setDropDownWidth((int) (ScreenUtils.getScreenSize(context)[0] * 0.8f));
        }
    }

    /**
     * moduleModel.value must hold a JSON array of objects with name and value keys; the fixed-size
     * list from Arrays.asList is copied into a growable ArrayList.
     */
    private ArrayList<ComboOption> parseOptions() {
        Gson gson = new Gson();
        ComboOption[] comboOptionArray = gson.fromJson(moduleModel.value, ComboOption[].class);
        return new ArrayList<>(Arrays.asList(comboOptionArray));
    }

    /**
     * Also sets hasEmptyOption. Example: an optional module with options A and B gives labels "",
     * A, B; a required module with a default gives A, B.
     */
    private ArrayList<String> buildLabels() {
        ArrayList<String> labels = new ArrayList<>();
        if (!moduleModel.isRequired || moduleModel.defaultValue == null) {
            hasEmptyOption = true;
            labels.add("");
        }
        for (int i = 0; i < options.size(); i++) {
            labels.add(options.get(i).getName());
        }

        return labels;
    }

    /**
     * Returns the JSON of the first option whose value equals selectedValue, such as
     * {"name":"A","value":"a"}, or an empty string when nothing is chosen or no option matches.
     */
    private String selectedOptionJson() {
        Gson gson = new Gson();

        if (selectedValue != null) {
            for (ComboOption option : options) {
                if (option.getValue().equals(selectedValue)) {
                    return gson.toJson(option);
                }
            }
        }

        return "";
    }

    /**
     * restoreSelection runs before the tag is set and before this manager becomes the listener, so
     * the selection it makes is not taken as the user's.
     */
    private void bindSpinnerListeners() {
        restoreSelection();

        // Selections only count as the user's once the drop-down list has been opened.
        holder.spinner.setTag(false);

        // Nothing shown sets the tag back to false, so after the first opening every later
        // selection counts, programmatic ones included.
        holder.spinner.setDropDownListListener(new CustomSpinner.DropDownListener() {
            @Override
            public void onDropDownOpened() {
                holder.spinner.setTag(true);
            }

            @Override
            public void onDropDownClosed() {
            }
        });

        holder.spinner.setOnItemSelectedListener(this);

        // Sets the required or valid sign for whatever selection is in place now.
        updateClearVisibility(holder.spinner.getSelectedItemPosition());
    }

    /**
     * A stored value wins over the default. The default is applied only when it names an existing
     * option, and it then becomes selectedValue without touching userSelected.
     */
    private void restoreSelection() {
        if (selectedValue != null) {
            holder.spinner.setSelection(labels.indexOf(labelForValue(selectedValue)));
        } else if (moduleModel.defaultValue != null) {
            String defaultValue = labelForValue(moduleModel.defaultValue);
            if (defaultValue != null) {
                int index = labels.indexOf(defaultValue);
                if (index != -1) {
                    holder.spinner.setSelection(labels.indexOf(defaultValue));
                    selectedValue = moduleModel.defaultValue;
                }
            }
        }
    }

    @Override
    public boolean hasValue() {
        // A default or a value from setOutputValue does not count here; only an opened-list pick,
        // or a flag restored from the bundle.
        return userSelected;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return holder;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The tag is a Boolean set in bindSpinnerListeners before this listener is attached.
        // Example with an empty entry: position 2 becomes index 1 and selects options[1]; position
        // 0 becomes -1 and clears selectedValue.
        if ((boolean) holder.spinner.getTag()) {
            userSelected = true;
            // Gets the raw spinner position, which updateClearVisibility expects, before it is
            // shifted to an option index.
            updateClearVisibility(i);
            if (hasEmptyOption) {
                i--;
            }
            if (i == -1) {
                selectedValue = null;
            } else {
                selectedValue = options.get(i).value;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Adds, for every label including an empty one, the height measureTextWidth returns plus twice
     * small_margin, matching the drop-down row padding.
     */
    private int computeTotalWidth(Context context) {
        int count = labels.size();
        int totalWidth = 0;
        int padding = (int) context.getResources().getDimension(R.dimen.small_margin);
        int textSize = (int) context.getResources().getDimension(R.dimen.medium_text);

        for (int i = 0; i < count; i++) {
            totalWidth += measureTextWidth(context, labels.get(i), textSize) + padding * 2;
        }

        return totalWidth;
    }

    /**
     * The lists must exist before the height is measured and before a selection is restored.
     */
    private void setupViews(Context context) {
        populateSpinner(context);
        configureDropDownHeight(context);
        bindSpinnerListeners();
    }

    @Override
    public View createView(Context context) {
        // Inflated without a parent; the holder is built before setupViews because every setup
        // step reaches the spinner through it.
        View view = LayoutInflater.from(context).inflate(R.layout.module_combo, null);

        holder = new ComboViewHolder(view);
        holder.setRequired(moduleModel.isRequired);

        holder.comboLabel.setText(moduleModel.label);
        String info = moduleModel.info;
        if (info != null) {
            holder.infoView.setText(info);
        }

        setupViews(context);

        return view;
    }

    @Override
    public List<OutputValueModel> getOutputValues() {
        // Always a single output carrying the option's JSON, or an empty string when none is
        // chosen.
        String outputValue = selectedOptionJson();
        List<OutputValueModel> outputs = new ArrayList<>();
        OutputValueModel output = new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, outputValue);
        outputs.add(output);

        return outputs;
    }

    @Override
    public List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException {
        String outputValue = selectedOptionJson();

        // A required module passes once selectedValue matches an option, which includes a default
        // applied by restoreSelection.
        if (moduleModel.isRequired && (outputValue == null || outputValue.length() == 0)) {
            throw new RequiredNotSetException(moduleModel.id, moduleModel.label);
        }

        return getOutputValues();
    }

    /**
     * Returns the measured height of the text in a throwaway TextView: the size is taken in
     * pixels, width is capped at 80% of the screen so long labels wrap, and height is unbounded.
     */
    public static int measureTextWidth(Context context, String text, int textSize) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (ScreenUtils.getScreenSize(context)[0] * 0.8f), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        return textView.getMeasuredHeight();
    }

    @Override
    public void saveState(Bundle bundle) {
        // Keys are prefixed with the module id so several modules can share one bundle.
        bundle.putBoolean(moduleModel.id + "WasItemSelectedByUserTag", userSelected);
        bundle.putString(moduleModel.id + "selectedValueTag", selectedValue);
    }

    @Override
    public void setValues(List<Object> values) {

    }

    /**
     * Returns the name of the first option with this value, or null when none matches.
     */
    private String labelForValue(String value) {
        for (ComboOption option : options) {
            if (option.getValue().equals(value)) {
                return option.getName();
            }
        }

        return null;
    }

    /**
     * Only the empty entry at position 0 shows the required sign; without an empty entry, position
     * 0 is a real option and shows the valid sign.
     */
    private void updateClearVisibility(int position) {
        if (hasEmptyOption && position == 0) {
            holder.refreshRequiredSign();
        } else {
            holder.showValidSign();
        }
    }

    @Override
    public void setOutputValue(OutputValueModel output, Context context) {
        // Expects the JSON written by selectedOptionJson and needs createView to have run, since
        // it uses options, labels and the holder; userSelected is left unchanged.
        if (output != null && !output.getValue().equals("")) {
            Gson gson = new Gson();
            ComboOption comboOption = gson.fromJson(output.getValue(), ComboOption.class);
            selectedValue = comboOption.value;
            holder.spinner.setSelection(labels.indexOf(labelForValue(selectedValue)));
            holder.showValidSign();
        }
    }

    /**
     * spinner and comboLabel are assigned by the binding class from R.id.combo_spinner and
     * R.id.combo_label.
     */
    class ComboViewHolder extends FormViewHolder {
        protected TextView comboLabel;
        protected CustomSpinner spinner;

        ComboViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Missing keys read back as false and null. The holder must already exist, so this has to
        // run after createView.
        userSelected = bundle.getBoolean(moduleModel.id + "WasItemSelectedByUserTag");
        selectedValue = bundle.getString(moduleModel.id + "selectedValueTag");
        if (userSelected) {
            holder.showValidSign();
        }
        // Defers restoreSelection to the next layout pass and removes the listener first so it
        // runs once; before API 16 the removal method had a different name.
        holder.spinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    holder.spinner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    holder.spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                restoreSelection();
            }
        });
    }
}
