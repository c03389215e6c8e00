/*
 * Lists each installed bundle whose version can be found, and filters that list by name as the
 * user types. On view creation it reads the bundles.cfg asset into one string and searches it for
 * a dotted version after each bundle name from the bundle context. The matches are stored in
 * bundleData. Two list views use the same adapter class over bundleData and searchBundleData.
 * toggleShowSearchList swaps which list is visible, with the search header shown along with the
 * search list.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.BundleInfo;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.common.utils.IOUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BundleInfoPanel extends PanelBase {

    private ListView bundleListView;

    private EditText searchInput;

    private ListView searchListView;

    /**
     * The full list is filled once by generateBundleData, and the main adapter keeps this same
     * list object.
     */
    private List<BundleInfo> bundleData = new ArrayList<>();

    /**
     * The search adapter holds this exact list object, so searchBundleList clears and refills it
     * in place rather than assigning a new list.
     */
    private List<BundleInfo> searchBundleData = new ArrayList<>();

    private TextView searchHeader;

    private CustomAdapter searchAdapter;


    @Override
    protected View createContentView() {
        return LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.panel_bundle_info, getRootView(), false);
    }

    @Override
    protected String getTitleString() {
        return "Bundle版本信息";
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Bundle data is parsed before the adapters are set, so the full list already holds every
        // match when it first draws. Nothing notifies that adapter later.
        generateBundleData();

        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change filters again from the full list. Clearing the field hides the
                // search list and shows the full list again.
                if (s != null) {
                    String keyword = s.toString();
                    if (TextUtils.isEmpty(keyword)) {
                        toggleShowSearchList(false);
                    } else {
                        searchBundleList(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bundleListView = (ListView) findViewById(R.id.bundle_list);
        CustomAdapter adapter = new CustomAdapter(getContext(), bundleData);
        bundleListView.setAdapter(adapter);

        searchHeader = (TextView) findViewById(R.id.search_header);
        searchListView = (ListView) findViewById(R.id.search_list);
        searchAdapter = new CustomAdapter(getContext(), searchBundleData);
        searchListView.setAdapter(searchAdapter);

        // The panel starts in full-list mode. This call must come after all three views are looked
        // up, since toggleShowSearchList touches each of them.
        toggleShowSearchList(false);

    }


    /**
     * Both lists use this adapter. It reads whichever list it was given, so changes made in place
     * show up after notifyDataSetChanged.
     */
    private class CustomAdapter extends BaseAdapter {

        class ViewHolder {
            TextView name;
            TextView version;
        }

        private Context context;
        private List<BundleInfo> data;

        public CustomAdapter(Context context, List<BundleInfo> data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are reused: a new row is inflated, and its two text views are cached in a
            // ViewHolder tag, only when no recycled view is offered.
            if (convertView == null) {

                // The item layout is inflated from the parser that getBundleResources() returns
                // for bundle_info_item, not from the context by id.
                convertView = LayoutInflater.from(context).inflate(WoodpeckerUtil.getBundleResources().getLayout(R.layout.bundle_info_item), null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.version = (TextView) convertView.findViewById(R.id.version);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BundleInfo info = data.get(position);
            if (info != null) {
                // Rows are numbered from one, so position 0 shows "1.". In search mode the number
                // is the position within the results, not within the full list.
                holder.name.setText(String.valueOf(position + 1) + ".Bundle名:" + info.getName());
                holder.version.setText("版本号" + info.getVersion());
            }

            return convertView;
        }
    }

    private void generateBundleData() {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            is = getContext().getAssets().open("bundles.cfg");
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are appended with no separator, so the pattern searches one continuous
                    // string.
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            DevLogger.error(WoodpeckerConstants.TAG, "parse bundle data meet exception");
        } finally {
            IOUtil.closeStream(is);
        }

        String cfgContent = sb.toString();
        Collection<String> bundleNames = LauncherApplicationAgent.getInstance().getBundleContext().getAllBundleNames();
        if (bundleNames != null) {
            for (String name : bundleNames) {
                // The pattern is the bundle name, then one character from 0x00 to 0x20 (such as a
                // space or tab), then a dotted number. For example, "foo 1.2.3" gives group 1
                // "1.2.3" and group 2 "2.".
                Pattern pattern = Pattern.compile(name + "[\\x00-\\x20]((\\d+\\.)+\\d+)");
                Matcher m = pattern.matcher(cfgContent);
                if (m.find()) {
                    // groupCount() is 2 here, so group(1), the full dotted version, is taken. Only
                    // the first match for each name is used.
                    BundleInfo info = new BundleInfo(name, m.group(m.groupCount() - 1));
                    bundleData.add(info);
                }
            }


            // A count mismatch means some names had no version match. Those bundles are left out
            // of the list, and an error is logged.
            if (bundleNames.size() != bundleData.size()) {
                DevLogger.error(WoodpeckerConstants.TAG, "regular expression match failed!");
            }
        }

    }

    private void searchBundleList(String keyword) {
        List<BundleInfo> searchResult = new ArrayList<>();
        if (bundleData.size() > 0) {
            for (BundleInfo bi : bundleData) {
                // The filter is a case-sensitive substring test on the bundle name.
                if (bi.getName().contains(keyword)) {
                    searchResult.add(bi);
                }
            }

        }

        searchBundleData.clear();
        searchBundleData.addAll(searchResult);
        searchAdapter.notifyDataSetChanged();
        // The search list is shown even when no bundle matched, leaving an empty list under the
        // header.
        toggleShowSearchList(true);
    }

    private void toggleShowSearchList(boolean show) {
        searchListView.setVisibility(show ? View.VISIBLE : View.GONE);
        searchHeader.setVisibility(show ? View.VISIBLE : View.GONE);
        bundleListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }


}
