/*
 * Binds program items into rows of the recommend layout and opens a player or news reader, picked
 * by the item's numeric type, when a row is tapped. setItems and refreshItems replace the whole
 * list. getView reuses rows through a ViewHolder kept in the view tag, fills the text and poster,
 * and sets a new click listener on every bind. Every launch uses FLAG_ACTIVITY_NEW_TASK.
 */
package com.melsadex.join.homed.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ProgramListAdapter2 extends ArrayAdapter<ProgramListObject.ProgramListItem> {
    private LayoutInflater inflater;
    private Context context;

    /**
     * The base adapter gets 0 as its resource id because getView is overridden and inflates its
     * own layout.
     */
    public ProgramListAdapter2(Context context, int resourceId, List<ProgramListObject.ProgramListItem> items) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setItems(ArrayList<ProgramListObject.ProgramListItem> items) {
        this.clear();
        this.addAll(items);
        this.notifyDataSetChanged();
    }

    public void refreshItems(ArrayList<ProgramListObject.ProgramListItem> items) {
        setItems(items);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once, then cached in a holder on the
        // tag. A recycled row reads that holder back, so every convertView must come from this
        // adapter.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragmet_homepage_recommend, parent, false);
            holder = new ViewHolder();
            holder.poster = (ImageView) convertView.findViewById(R.id.poster);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.visitTimes = (TextView) convertView.findViewById(R.id.visit_times);
            // The visit icon is styled only at inflation, because a recycled row keeps its
            // styling.
            ViewStyler.styleIcon((TextView) convertView.findViewById(R.id.visit_icon));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProgramListObject.ProgramListItem item = getItem(position);

        holder.title.setText(item.getName());
        // Keeps the first ten characters of the release time. A shorter or null value throws here.
        holder.time.setText(item.getRelease_time().substring(0, 10));
        // Appending "" turns the count into a String, so it is shown as text rather than going to
        // setText's int overload.
        holder.visitTimes.setText(item.getTimes() + "");

        // Glide loads the poster URL for the "246x138" size key. Loading into a recycled ImageView
        // replaces that view's earlier request.
        Glide.with(context).load(item.getPoster_list().getPostUrl("246x138")).into(holder.poster);

        // Looked up on each bind. Its id goes into the "label" extra for the player branches; the
        // type 8 branch does not use it.
        final TypeListObject.TypeChildren todayQuestionTypeChildren = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode8);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 4 and 99 open the movie player with type 3 and only the series id.
                if (item.getType() == 4 || item.getType() == 99) {
                    Intent play = new Intent(context, VideoView_Movie.class);
                    play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    play.putExtra("series_id", item.getSeries_id());
                    play.putExtra("type", 3);
                    play.putExtra("action_param", 13l);
                    play.putExtra("label", "" + todayQuestionTypeChildren.getId());
                    context.startActivity(play);
                } else if (item.getType() == 2 || item.getType() == 98) {

                    // Types 2 and 98 open the same player with type 98. vodid is added only when
                    // the item id differs from its series id.
                    Intent play = new Intent(context, VideoView_Movie.class);
                    play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    play.putExtra("type", 98);
                    play.putExtra("series_id", item.getSeries_id());
                    if (!item.getSeries_id().equals(item.getId())) {
                        play.putExtra("vodid", item.getId());
                    }
                    play.putExtra("action_param", 13l);
                    Log.d("luowl", "PARAM_LABEL:" + todayQuestionTypeChildren.getId());
                    play.putExtra("label", "" + todayQuestionTypeChildren.getId());
                    context.startActivity(play);

                } else if (item.getType() == 8) {

                    // Before the news reader starts, the static title on ProgramActivity is
                    // cleared and its subtitle is set to the item id.
                    ProgramActivity.pageTitle = "";
                    ProgramActivity.pageSubtitle = item.getId();

                    Intent play = new Intent(context, ReadNewsActivity.class);
                    play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    play.putExtra("news_id", item.getId());
                    context.startActivity(play);

                } else if (item.getType() == 1) {
                    // Type 1 opens the TV player with the item id as channelid. Any other type
                    // does nothing on tap.
                    Intent play = new Intent(context, VideoView_TV.class);
                    play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    play.putExtra("channelid", item.getId());
                    play.putExtra("type", 1);
                    play.putExtra("action_param", 13l);
                    play.putExtra("label", "" + todayQuestionTypeChildren.getId());
                    context.startActivity(play);
                }

            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView poster;
        TextView title;
        TextView time;
        TextView visitTimes;
    }
}
