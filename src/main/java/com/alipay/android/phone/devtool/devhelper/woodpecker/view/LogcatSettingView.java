/*
 * Builds a vertical settings panel, shown in a dialog, for choosing the logcat level and which tag
 * filters are active. On construction it reads the current level, the full filter list and the
 * selected filters from the LogcatRenderer singleton, sets the checked flag on filters whose key
 * matches a selected one, sorts checked filters first and binds the list to a ListView. Edits stay
 * local: the spinner writes selectedLevel and each row's checkbox writes its LogFilter's checked
 * flag. Confirm sends the level and the checked filters back to the renderer and dismisses; cancel
 * only dismisses. showAsDialog opens at most one panel at a time over the top activity.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.LogcatRenderer;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.LogFilter;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogcatSettingView extends LinearLayout {
    /**
     * Pending level from the spinner; the renderer only receives it when confirm is pressed.
     */
    private String selectedLevel;

    private Spinner logLevelSpinner;

    /**
     * Wraps the same list object as logFilters, so rows and the confirm handler see the same
     * LogFilter instances.
     */
    private CustomAdapter filterListAdapter;

    private ListView list;

    private View addTagView;
    private View addTagLayout;
    private EditText tagInput;
    private EditText descInput;
    private View addTagConfirm;

    private View confirmView;
    private View cancelView;

    /**
     * Given by setDialog after construction; while it is null, confirm and cancel cannot close
     * anything.
     */
    private Dialog dialog;
    /**
     * Static so every call to showAsDialog can see the last dialog; held weakly so the closed
     * dialog can still be collected.
     */
    private static WeakReference<Dialog> settingDialog;

    private List<LogFilter> logFilters;

    public LogcatSettingView(Context context) {
        this(context, null);
    }

    public LogcatSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogcatSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.logcat_setting, this, true);

        selectedLevel = LogcatRenderer.getInstance().getLevel();

        logLevelSpinner = (Spinner) findViewById(R.id.log_level);
        final ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                getContext(), R.array.log_level_array, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        logLevelSpinner.setAdapter(spinnerAdapter);
        logLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items come from a resource string array, so the cast to String holds for every
                // position.
                selectedLevel = (String) spinnerAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // getPosition matches the renderer's current level against the array entries by equals, so
        // the spinner opens on the level in use.
        logLevelSpinner.setSelection(spinnerAdapter.getPosition(selectedLevel));

        addTagView = findViewById(R.id.add_tag);
        addTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShowAddTagLayout();
            }
        });
        addTagLayout = findViewById(R.id.add_tag_layout);
        tagInput = (EditText) findViewById(R.id.tag_input);
        descInput = (EditText) findViewById(R.id.desc_input);
        addTagConfirm = findViewById(R.id.add_tag_confirm);
        addTagConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty tag is ignored; the description may be empty. A key already in the list
                // is added as a second entry.
                String key = tagInput.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    LogFilter lf = new LogFilter();
                    lf.key = tagInput.getText().toString();
                    lf.desc = descInput.getText().toString();
                    lf.type = LogFilter.TYPE_TAG;
                    // A new tag starts unchecked and goes to the end of the list; the whole list,
                    // with its checked flags as they are now, is cached under
                    // SETTING_ALL_LOG_FILTERS.
                    lf.checked = false;
                    logFilters.add(lf);
                    filterListAdapter.notifyDataSetChanged();
                    CacheUtil.putCache(WoodpeckerConstants.SETTING_ALL_LOG_FILTERS, logFilters);

                    tagInput.setText("");
                    descInput.setText("");
                    toggleShowAddTagLayout();
                }
            }
        });

        // Order matters: logFilters must be loaded before selectFilters, which walks it, and the
        // sort must come after the marking so it sees the final flags.
        logFilters = LogcatRenderer.getInstance().getAllLogFilterList();
        selectFilters(LogcatRenderer.getInstance().getSelectedFilterList());
        // The arguments are compared in reverse, so checked filters sort first; Collections.sort
        // is stable, so [a off, b on, c off, d on] becomes [b, d, a, c]. The list from the
        // renderer is reordered in place.
        Collections.sort(logFilters, new Comparator<LogFilter>() {
            @Override
            public int compare(LogFilter f, LogFilter s) {
                return Boolean.compare(s.checked, f.checked);
            }
        });

        filterListAdapter = new CustomAdapter(getContext(), logFilters);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(filterListAdapter);

        confirmView = findViewById(R.id.confirm);
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the checked filters in the order they are listed and hands both
                // settings to the renderer before closing.
                LogcatRenderer.getInstance().updateLevel(selectedLevel);

                List<LogFilter> tags = new ArrayList<>();
                for (LogFilter t : logFilters) {
                    if (t.checked) {
                        tags.add(t);
                    }
                }
                LogcatRenderer.getInstance().updateLogTagList(tags);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void toggleShowAddTagLayout() {
        addTagLayout.setVisibility(addTagLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * Keys are compared with null-safe TextUtils.equals; every filter with a matching key is
     * checked, including duplicates, and none is ever unchecked here. A null list changes nothing.
     */
    private void selectFilters(List<LogFilter> tags) {
        if (tags != null) {
            for (LogFilter t : tags) {
                for (LogFilter c : logFilters) {
                    if (TextUtils.equals(t.key, c.key)) {
                        c.checked = true;
                    }
                }
            }
        }
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Builds a new panel only when no earlier dialog is still referenced and showing; any
     * exception while building is logged through DevLogger and not passed on.
     */
    public static void showAsDialog() {
        try {
            Dialog lastDialog = settingDialog != null ? settingDialog.get() : null;
            if (lastDialog == null || !lastDialog.isShowing()) {
                // The content view is built on the application context, while the dialog itself
                // uses the top activity.
                LogcatSettingView contentView = new LogcatSettingView(WoodpeckerUtil.getApplicationContext());
                Dialog dialog = new Dialog(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(contentView);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
                // The width and height are applied after show(), starting from a copy of the
                // attributes the window has at that point, so the panel spans the full width and
                // wraps its height.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                // Hands the dialog to the panel so its confirm and cancel buttons can dismiss it.
                contentView.setDialog(dialog);
                settingDialog = new WeakReference<Dialog>(dialog);
            }
        } catch (Exception ex) {
            DevLogger.warn(WoodpeckerConstants.TAG, ex);
        }
    }

    /**
     * List adapter over the filter list; each row shows key and description, and a tap anywhere on
     * the row toggles its checkbox, which writes straight into the item's checked flag.
     */
    public class CustomAdapter extends BaseAdapter {

        private final List<LogFilter> data;
        private Context               context;

        public CustomAdapter(Context context, List<LogFilter> data) {
            this.context = context;
            this.data    = data;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            if (convertView == null) {
                // The row layout is taken from WoodpeckerUtil.getBundleResources() and inflated
                // without a parent.
                convertView = LayoutInflater.from(context).inflate(WoodpeckerUtil.getBundleResources().getLayout(R.layout.logcat_tag_item), null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.tagTv = (TextView) convertView.findViewById(R.id.key);
                viewHolder.descTv = (TextView) convertView.findViewById(R.id.desc);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final LogFilter item = data.get(position);
            // Listeners are set again on every bind because a recycled row now shows a different
            // item; the change listener is replaced before setChecked below, so the update it
            // triggers writes the new item's own value back to it and does not reach the item the
            // row showed before.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                }
            });
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.checked = isChecked;
                }
            });
            viewHolder.tagTv.setText(item.key);
            viewHolder.descTv.setText(item.desc);
            viewHolder.checkBox.setChecked(item.checked);

            return convertView;
        }

        /**
         * Clears and refills the list in place, so the outer logFilters list, being the same
         * object, changes too.
         */
        public void refresh(List<LogFilter> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<LogFilter> getData() {
            return data;
        }

        public class ViewHolder {
            TextView tagTv;
            TextView descTv;
            CheckBox checkBox;
        }

    }
}
