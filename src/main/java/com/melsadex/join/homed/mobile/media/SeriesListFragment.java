/*
 * Shows the episodes of a series in a ListView and opens the player for a chosen episode.
 * onCreateView reads the type, the current video id and a serialized SeriesInfoListObject from the
 * fragment arguments, so the fragment has to be created through newInstance with a bundle that
 * holds them. The inner SeriesAdapter reads the fragment's videoId and seriesData to highlight the
 * episode now playing and to find fallback posters. Tapping any other row starts VideoView_Movie
 * with that row's video id; tapping the current row does nothing.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.widget.FilterableArrayAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.style.ViewStyler;

import java.util.List;

public class SeriesListFragment extends BaseFragment {
    public static String TAG ="SeriesListFragment";
    ListView listView;
    /**
     * Not used for display; it is passed unchanged to the player intent as its type extra.
     */
    int type;
    SeriesInfoListObject seriesData;
    /**
     * Id of the episode now being watched. Rows with this id are highlighted and ignore taps.
     */
    String videoId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        videoId = getArguments().getString("video_id");
        // Must be present in the arguments, because its video list is handed straight to the
        // adapter with no null check.
        seriesData = (SeriesInfoListObject) getArguments().getSerializable("seriesData");
        View v = inflater.inflate(R.layout.frag_series_list, container, false);
        listView = v.findViewById(R.id.listview);
        listView.setAdapter(new SeriesAdapter(getActivity(), seriesData.getVideo_list()));
        ((TextView)v.findViewById(R.id.title_text)).setText("往期节目");
        ((TextView)v.findViewById(R.id.title_right)).setVisibility(View.GONE);
        TextView back = v.findViewById(R.id.title_back);
        ViewStyler.applyIconFont(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow hands off to the host activity's own back handling.
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    /**
     * Stores the bundle unchanged as the arguments. The expected keys are type, video_id and
     * seriesData; series_id is read later, only when a row is tapped.
     */
    public static SeriesListFragment newInstance(Bundle bundle) {
        SeriesListFragment f = new SeriesListFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Binds one SeriesInfoListItem per row into list_item_serieslist, reusing convertView when the
     * list offers one.
     */
    class SeriesAdapter extends FilterableArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {
        public SeriesAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> items) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, items);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_serieslist, parent, false);
            }
            final SeriesInfoListObject.SeriesInfoListItem item = getItem(pos);
            ImageView poster = (ImageView) convertView.findViewById(R.id.poster);
            TextView epizode = convertView.findViewById(R.id.epizode);
            TextView score = convertView.findViewById(R.id.score);
            TextView des = convertView.findViewById(R.id.des);
            // The view named score shows the video name.
            score.setText(item.getVideo_name());
            ViewStyler.applyIconFont((TextView)convertView.findViewById(R.id.play_icon));
            TextView mPlayTimes = convertView.findViewById(R.id.play_times);
            // An empty description falls back to the name, so the row text is blank only if the
            // name is blank too.
            if(TextUtils.isEmpty(item.getVideo_desc())){
                des.setText(item.getVideo_name());
            }else{
                des.setText(item.getVideo_desc());
            }
            // The episode label wraps the episode index, e.g. index 12 gives 第12期.
            epizode.setText("第"+item.getShowEvent_idx()+"期");
            // Selected state and both text colors are set on every bind in each branch. Rows are
            // recycled, so a reused view would otherwise keep the highlight of an earlier row.
            des.setSelected(item.getVideo_id().equals(videoId));
            epizode.setSelected(item.getVideo_id().equals(videoId));
            if(item.getVideo_id().equals(videoId)){
                des.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                epizode.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            }else{
                des.setTextColor(getResources().getColor(R.color.color_6));
                epizode.setTextColor(getResources().getColor(R.color.white));

            }
            // The poster falls back to the series-level URL for this video id. If both are empty,
            // no load is started and the ImageView is cleared.
            if (item.getVideo_poster_list() != null && !TextUtils.isEmpty(item.getVideo_poster_list().getPostUrl())) {
                ImageLoader.getInstance(poster.getContext()).displayImage(item.getVideo_poster_list().getPostUrl(), poster);
            } else {
                if(!TextUtils.isEmpty(seriesData.getPostUrl(item.getVideo_id()))){
                    ImageLoader.getInstance(poster.getContext()).displayImage(seriesData.getPostUrl(item.getVideo_id()), poster);
                } else {
                    poster.setImageDrawable(null);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current episode is skipped, so tapping it does not start the player
                    // again.
                    if(!item.getVideo_id().equals(videoId)) {
                        Intent newactivity = new Intent(getActivity(), VideoView_Movie.class);
                        newactivity.putExtra("type", type);
                        newactivity.putExtra("series_id", getArguments().getString("series_id"));
                        newactivity.putExtra("vodid", item.getVideo_id());
                        newactivity.putExtra("action_param", 19);
                        startActivity(newactivity);
                    }
                }
            });

            return convertView;
        }
    }
}
