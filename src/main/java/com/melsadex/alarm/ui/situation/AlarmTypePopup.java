/*
 * Shows a full-width popup that lists alarm types and reports the tapped one to an
 * OnTypeSelectListener. The constructor inflates the layout, dims the host Activity window to 0.7
 * alpha, and fills the list. The list comes from the shared AlarmConstants.alarmTypes cache when
 * that is set, and otherwise from a network request whose successful result is also stored back
 * into the cache, so later popups skip the request. Every dismissal runs PopupDismissListener,
 * which restores full alpha, so the context passed in must be an Activity.
 */
package com.melsadex.alarm.ui.situation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.R;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.alarm.util.JsonUtil;
import com.melsadex.join.homed.util.ToastUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class AlarmTypePopup extends PopupWindow {
    TextView cancelButton;
    ListView listView;

    /**
     * Points at the same list object as AlarmConstants.alarmTypes; it stays null until the cache
     * or the request supplies data.
     */
    List<AlarmTypeResponse.AlarmTypeInfo> types;
    Context context;
    /**
     * Read only when a row is clicked, so it may be set after construction and even after the list
     * has loaded.
     */
    OnTypeSelectListener typeListener;

    public void setTypeListener(OnTypeSelectListener typeListener) {
        this.typeListener = typeListener;
    }

    public AlarmTypePopup(Context context) {
        super(context);
        this.context = context;
        // This copies the reference, not the list, so the popup and the static cache share one
        // list.
        this.types = AlarmConstants.alarmTypes;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.snow_popupwidow_switch_monitor, null);
        setContentView(menuView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // With focusable set, a non-null background is what lets outside touches and the back key
        // dismiss the popup on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        // The dimming persists until onDismiss sets alpha back to 1, so the popup has to be closed
        // through dismiss() for the window to brighten again.
        this.setWindowAlpha(0.7f);
        this.setOnDismissListener(new PopupDismissListener());

        listView = (ListView) menuView.findViewById(R.id.listView);
        cancelButton = (TextView) menuView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Called last because both branches of loadTypes assign an adapter to listView, which must
        // already be found.
        loadTypes();
    }

    /**
     * Binds the cached list right away, or else fetches the types asynchronously and binds them in
     * the callback; until then the list stays empty.
     */
    private void loadTypes() {
        if (this.types != null) {
            AlarmTypeAdapter alarmTypeAdapter = new AlarmTypeAdapter(this.types);
            this.listView.setAdapter(alarmTypeAdapter);
        } else {
            AlarmApi.getInstance().getAlarmTypes(context, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // An empty body returns silently, without the error toast, so the list stays
                    // empty.
                    if (TextUtils.isEmpty(response.body())) {
                        return;
                    }
                    AlarmTypeResponse model = JsonUtil.fromJson(response.body(), AlarmTypeResponse.class);
                    // A code of 0 counts as success; any other code shows the same toast as a
                    // network error.
                    if (model.code == 0) {
                        // Filling the static cache makes later popups take the synchronous branch
                        // of loadTypes.
                        AlarmConstants.alarmTypes = model.getData();
                        AlarmTypePopup.this.types = model.getData();
                        AlarmTypeAdapter alarmTypeAdapter = new AlarmTypeAdapter(AlarmTypePopup.this.types);
                        AlarmTypePopup.this.listView.setAdapter(alarmTypeAdapter);
                    } else {
                        ToastUtils.show(AlarmTypePopup.this.context, "获取报警类型类别失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ToastUtils.show(AlarmTypePopup.this.context, "获取报警类型类别失败");
                }
            });
        }
    }


    /**
     * The alpha applies to the whole Activity window behind the popup, not to the popup itself.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    class PopupDismissListener implements OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }

    }

    /**
     * Builds a fresh row view on every getView call and ignores convertView, so no views are
     * recycled.
     */
    class AlarmTypeAdapter extends BaseAdapter {
        List<AlarmTypeResponse.AlarmTypeInfo> items = new ArrayList<>();

        public AlarmTypeAdapter(List<AlarmTypeResponse.AlarmTypeInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getTypeAt(position);
        }

        public AlarmTypeResponse.AlarmTypeInfo getTypeAt(int position) {
            return items.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Every row reports id 0; selection goes through the listener, not through item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.snow_list_item_switch_monitor, parent, false);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            final AlarmTypeResponse.AlarmTypeInfo info = getTypeAt(position);
            name.setText(info.getName());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first restores the window alpha before the listener reacts to the
                    // choice.
                    dismiss();
                    if (typeListener != null) {
                        // Passes the row index along with the type's name and id.
                        typeListener.onTypeSelected(position, info.getName(), info.getId());
                    }
                }
            });
            return view;
        }
    }

    public interface OnTypeSelectListener {
        void onTypeSelected(int position, String typeName, int typeId);
    }
}
