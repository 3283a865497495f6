/*
 * Full-screen translucent dialog that lists the alarm types held in AlarmConstants.alarmTypes.
 * Tapping a row dismisses the dialog and reports the type's name and position; tapping the space
 * view only dismisses it. Every dismissal, whatever its cause, ends in onDismissed on the
 * listener. onCreate takes the list before the view exists, onCreateView binds the views with
 * ButterKnife and builds the adapter, and onDestroyView releases that binding.
 */
package com.melsadex.alarm.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.join.homed.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SwitchAlarmDialogFragment extends DialogFragment{
    @BindView(R.id.list)
    ListView mListView;
    @BindView(R.id.space)
    View mSpace;

    OnAlarmSwitchListener listener;
    AlarmSwitchAdapter adapter;
    List<AlarmTypeResponse.AlarmTypeInfo> alarmTypes = new ArrayList<>();
    Unbinder unbinder;

    public static SwitchAlarmDialogFragment newInstance(){
        SwitchAlarmDialogFragment dialog = new SwitchAlarmDialogFragment();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle only takes effect when it is called before the dialog is created, which is why
        // it is called in onCreate ahead of super.onCreate.
        setStyle(STYLE_NO_TITLE,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The shared list is assigned as it is, not copied, so the adapter reads
        // AlarmConstants.alarmTypes directly.
        this.alarmTypes = AlarmConstants.alarmTypes;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dlgView = inflater.inflate(com.melsadex.alarm.R.layout.snow_dialog_fragment_switch_alarm,container,false);
        unbinder = ButterKnife.bind(this,dlgView);

        // AlarmConstants.alarmTypes may be null; falling back to an empty list keeps getCount from
        // failing.
        if(alarmTypes == null)
            alarmTypes = new ArrayList<>();

        adapter = new AlarmSwitchAdapter(alarmTypes);
        mListView.setAdapter(adapter);

        // A tap on the space view closes the dialog without a selection; onDismiss still notifies
        // onDismissed.
        mSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dlgView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned in onCreateView, so this depends on that call having run for the
        // current view.
        unbinder.unbind();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, including a row tap, a tap on the space view and a
        // back press.
        super.onDismiss(dialog);
        if(listener != null){
            listener.onDismissed();
        }
    }

    public void setOnAlarmSwitchListener(OnAlarmSwitchListener listener){
        this.listener = listener;
    }

    public interface OnAlarmSwitchListener{
        /**
         * position is the row's index in alarmTypes.
         */
        public void onAlarmSelected(String name,int position);
        public void onDismissed();
    }

    class AlarmSwitchAdapter extends BaseAdapter{
        List<AlarmTypeResponse.AlarmTypeInfo> types = new ArrayList<>();

        public AlarmSwitchAdapter(List<AlarmTypeResponse.AlarmTypeInfo> types){
            // types holds the same list the fragment passed in, so any change to that list shows
            // up in this adapter.
            this.types = types;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        public AlarmTypeResponse.AlarmTypeInfo getItemAt(int index){
            return types.get(index);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows can only be told apart by their position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, because convertView is not reused.
            View view = LayoutInflater.from(parent.getContext()).inflate(com.melsadex.alarm.R.layout.snow_list_item_switch_monitor,parent,false);
            TextView tvName = (TextView) view.findViewById(com.melsadex.alarm.R.id.tv_name);
            final AlarmTypeResponse.AlarmTypeInfo at = getItemAt(position);
            tvName.setText(at.getName());
            tvName.setTextColor(getResources().getColor(com.melsadex.alarm.R.color.white));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs; position and at are final
                    // so that the click handler can capture them.
                    dismiss();
                    if(listener != null){
                        listener.onAlarmSelected(at.getName(),position);
                    }
                }
            });
            return view;
        }
    }
}
