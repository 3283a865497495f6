/*
 * Fetches a JSON list of app modules from the web config, shows them in a four-column draggable
 * grid, and opens a module's link in a web page when it is tapped. The list appModules is the
 * shared state: the network callback fills it, the adapter is built from it, the drag listener
 * reorders it and the click listener looks items up in it by position. Long-pressing an item
 * enters edit mode so it can be dragged, and dropping it leaves edit mode again, so reordering
 * happens one drag at a time. Nothing is shown until a non-empty list arrives.
 */
package com.melsadex.join.homed.mobile;

import com.melsadex.join.homed.AppConfig;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;
import com.melsadex.join.homed.mobile.bean.AppModuleObj;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class AllTypeActivity extends BaseActivity {

    DynamicGridView gridView;

    /**
     * Null until the first response with a module list arrives; a later response without a list
     * leaves the previous value in place.
     */
    List<AppModuleItem> appModules;
    private TextView backView;
    private TextView titleView;
    private TextView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_type_sort);
        gridView = (DynamicGridView) findViewById(R.id.drag_grid_view);
        backView = (TextView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_text);
        ViewStyler.applyIconFont(backView);
        iconView = (TextView) findViewById(R.id.icon);
        ViewStyler.applyIconFont(iconView);
        titleView.setText("全部分类");
        // A transparent selector hides the default press highlight on grid cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setWobbleInEditMode(false);
        gridView.setEditModeEnabled(false);
        // Loading starts before the listeners are attached; the grid gets its adapter only later,
        // in the response callback.
        loadAppModules();
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                gridView.startEditMode(position);
                return true;
            }
        });
        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                gridView.stopEditMode();
            }
        });
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragPositionsChanged(int originalPosition,
                          int currentPosition) {
                // Moves the dragged item within appModules so the list follows the grid's new
                // order; with [A, B, C, D], moving 0 to 2 removes A giving [B, C, D], then inserts
                // it at 2 giving [B, C, A, D].
                AppModuleItem item = appModules.remove(originalPosition);
                appModules.add(currentPosition, item);
            }

            @Override
            public void onDragStarted(int draggedIndex) {

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 点击模块
                AppModuleItem item = appModules.get(position);

                // A module with a null or empty link does nothing when tapped; otherwise its link
                // and name are passed to the web page screen.
                if (!TextUtils.isEmpty(item.getAppModuleLink()))
                    AdWebViewActivity.start(
                            AllTypeActivity.this,
                            item.getAppModuleLink(),
                            item.getAppModuleName(),
                            true, false);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadAppModules() {
        JSONApiHelper.callJSONAPI(MobileApplication.application, JSONApiHelper.CallbackType.NoCache, AppConfig.webBaseUrl + "app/mobile/shouye/AppModulesConfig.json",
                null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String text) {
                        // A null response is ignored, so the grid stays as it was.
                        if (text != null) {
                            Log.i("AllTypeActivity", text);
                            Gson gson = new GsonBuilder().create();
                            AppModuleObj list = gson.fromJson(text, AppModuleObj.class);
                            Log.i("AllTypeActivity","list size=="+(list != null ? list.getAppModuleList() : null));
                            // Only a parsed object with a non-null module list replaces
                            // appModules.
                            if (list != null && list.getAppModuleList() != null) {
                                appModules = list.getAppModuleList();
                            }
                            Log.i("AllTypeActivity","list size=="+(appModules != null ? appModules.size() : 0));
                            showModuleGrid();
                        }
                    }
                });
    }

    private void showModuleGrid() {
        // A null or empty list leaves the grid without an adapter, so it shows nothing.
        if (appModules != null && appModules.size() > 0) {
            // Passes 4 as the grid's column count.
            ModuleGridAdapter adapter = new ModuleGridAdapter(this,appModules, 4);
            gridView.setAdapter(adapter);
            return;
        }
    }

    public class ModuleGridAdapter extends BaseDynamicGridAdapter<AppModuleItem> {

        public ModuleGridAdapter(Context context, List<AppModuleItem> appModules, int col) {
            super(context, appModules, col);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            View view = null;
            // Reuses a recycled cell view when the grid offers one and inflates a new cell only
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.grid_item_typeorder, parent, false);
            } else {
                view = convertView;
            }
            AppModuleItem item = (AppModuleItem) getItem(position);
            TextView name = (TextView) view.findViewById(R.id.text);
            TextView icon = (TextView) view.findViewById(R.id.icon);
            ImageView developing = (ImageView) view.findViewById(R.id.developing);
            ViewStyler.applyIconFont(icon);
            name.setText(item.getAppModuleName());
            // The developing badge shows for every status other than 2 and is hidden only for
            // status 2; both branches set visibility because recycled cells keep their last value.
            if(item.getAppModuleStatus()!=2)
            {
                developing.setVisibility(View.VISIBLE);
            }
            else
            {
                developing.setVisibility(View.GONE);
            }
            icon.setText(item.getAppModuleIconFont());
            // The stored color has no leading '#', so one is added before parsing; FF8800 becomes
            // #FF8800, and a value that is not valid hex makes parseColor throw
            // IllegalArgumentException.
            icon.setTextColor(Color.parseColor("#"+item.getAppModuleIconColor()));
            return view;
        }
    }
}
