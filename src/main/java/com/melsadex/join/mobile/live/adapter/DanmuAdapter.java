/*
 * Drives the scrolling comment list of a live room. Items go into a list that the caller also
 * holds, and each way of adding items scrolls to the newest one. Every item is drawn as one of
 * three row kinds: a room notice, chosen when the nick name matches a fixed label; an emotion
 * image, chosen when the content names an emotion; or a plain text message. getItemViewType picks
 * the kind, onCreateViewHolder inflates the layout and holder for it, and onBindViewHolder fills
 * that holder.
 */
package com.melsadex.join.mobile.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.entity.DanmuContentItem;

import java.util.ArrayList;
import java.util.List;

public class DanmuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<DanmuContentItem> items = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recyclerView;

    private final int TYPE_MESSAGE = 1;
    private final int TYPE_EMOTION = 2;

    private final int TYPE_USER_LOGIN = 3;  //用户进入/离开消息

    /**
     * The list passed in is kept rather than copied, so it is shared with the caller. A null
     * recyclerView turns off the automatic scroll.
     */
    public DanmuAdapter(Context context, List<DanmuContentItem> items, RecyclerView recyclerView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.recyclerView = recyclerView;
    }

    /**
     * An incoming item is dropped when an existing item has the same user_id, time and content.
     * For example, with existing (5, 100, "hi") and incoming [(5, 100, "hi"), (6, 100, "hi")],
     * only the second is added. Incoming items are checked against the current list only, not
     * against each other.
     */
    public void addNewMessages(List<DanmuContentItem> newItems){
        if (newItems != null && newItems.size() > 0){
            List<DanmuContentItem> duplicates = new ArrayList<>();
            for (DanmuContentItem newItem : newItems){
                for(DanmuContentItem item : items){
                    if(item.user_id == newItem.user_id
                            && item.time == newItem.time
                            && item.content.equals(newItem.content)){
                        duplicates.add(newItem);
                    }
                }
            }

            // This removes entries from the list the caller passed in, so the caller sees the
            // duplicates gone.
            newItems.removeAll(duplicates);

            if (newItems.size() > 0){
                items.addAll(newItems);
                // The new rows start where the old list ended: with 10 existing items and 3 added,
                // the insert is reported as starting at 10 with a count of 3.
                notifyItemRangeInserted(items.size()-newItems.size(), newItems.size());
                if (recyclerView != null){
                    recyclerView.smoothScrollToPosition(getItemCount() - 1);
                }
            }
        }
    }


    /**
     * Unlike addNewMessages, this adds items without a duplicate check, and the list must not be
     * null.
     */
    public void appendMessages(List<DanmuContentItem> moreItems){
        if (moreItems.size() > 0){
            items.addAll(moreItems);

            notifyItemRangeInserted(items.size()-moreItems.size(), moreItems.size());
            if (recyclerView != null){
                recyclerView.smoothScrollToPosition(getItemCount() - 1);
            }
        }
    }

    public void addMessage(DanmuContentItem item){
        items.add(item);
        // A full refresh rebinds every visible row, unlike the range inserts used by the batch
        // methods.
        notifyDataSetChanged();
        if (recyclerView != null){
            recyclerView.smoothScrollToPosition(getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The room-notice check runs first, so a notice whose text names an emotion still gets the
        // notice layout.
        if (items.get(position).nick_name.equals("房间消息")){
            return TYPE_USER_LOGIN;
        }

        if (com.zejian.emotionkeyboard.utils.EmotionUtils.isEmotion(items.get(position).content)) {
            return TYPE_EMOTION;
        }

        return TYPE_MESSAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;

        // Each view type gets its own layout, and the holder's fields are set here straight after
        // inflation.
        if (viewType == TYPE_EMOTION)
        {
            View itemView = inflater.inflate(R.layout.bo_list_item_emtion, parent, false);
            viewHolder = new EmotionViewHolder(itemView);
            ((EmotionViewHolder) viewHolder).nickNameView = (TextView) itemView.findViewById(R.id.nick_name);
            ((EmotionViewHolder) viewHolder).emotionView = (ImageView) itemView.findViewById(R.id.image_emotion);
        }
        else if (viewType == TYPE_USER_LOGIN){
            View itemView = inflater.inflate(R.layout.bo_list_item_user_login_message, parent, false);
            viewHolder = new UserLoginViewHolder(itemView);
            ((UserLoginViewHolder) viewHolder).contentView = (TextView) itemView.findViewById(R.id.content);

        }
        else
        {
            View itemView = inflater.inflate(R.layout.bo_list_item_message, parent, false);
            viewHolder = new MessageViewHolder(itemView);
            ((MessageViewHolder) viewHolder).contentView = (TextView) itemView.findViewById(R.id.content);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DanmuContentItem node = items.get(position);
        // The holder's class was chosen in onCreateViewHolder, so it tells which view type the row
        // has.
        if (holder instanceof EmotionViewHolder) {
            EmotionViewHolder emotionHolder = (EmotionViewHolder) holder;
            emotionHolder.nickNameView.setText(node.nick_name + ":");
            Glide.with(context)
                    .load(com.zejian.emotionkeyboard.utils.EmotionUtils.getImgByName(1, node.content))
                    .error(R.drawable.bo_a_0003_weixiao)
                    .into(emotionHolder.emotionView);
        } else if (holder instanceof MessageViewHolder) {
            // The nick name and content are HTML-encoded before they go into the font markup, so
            // any tag characters in user text show as literal text. String.valueOf turns a null
            // value into the text "null".
            String nick = "<font color=\"" + context.getResources().getColor(R.color.color_f28300) + "\">" + TextUtils.htmlEncode(String.valueOf(node.nick_name)) + ":</font>";
            String content = "<font color=\"" + "#ffffff" + "\">" + TextUtils.htmlEncode(String.valueOf(node.content)) + "</font>";
            ((MessageViewHolder) holder).contentView.setText(Html.fromHtml(nick + content));
        }else if (holder instanceof UserLoginViewHolder) {
            // Notice rows use the same nick-plus-content colouring as plain messages; only the
            // layout differs.
            String nick = "<font color=\"" + context.getResources().getColor(R.color.color_f28300) + "\">" + TextUtils.htmlEncode(String.valueOf(node.nick_name)) + ":</font>";
            String content = "<font color=\"" + "#ffffff" + "\">" + TextUtils.htmlEncode(String.valueOf(node.content)) + "</font>";
            ((UserLoginViewHolder) holder).contentView.setText(Html.fromHtml(nick + content));
        }
    }


    public class EmotionViewHolder extends RecyclerView.ViewHolder
    {
        TextView nickNameView;
        ImageView emotionView;

        public EmotionViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder
    {
        TextView contentView;
        public MessageViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public class UserLoginViewHolder extends RecyclerView.ViewHolder
    {
        TextView contentView;
        public UserLoginViewHolder(View itemView)
        {
            super(itemView);
        }
    }

}
