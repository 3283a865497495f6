/*
 * Shows the avatars of viewers in a room and reports avatar taps to a listener. updateUsers merges
 * batches of viewer changes into a list that the caller also holds: it adds viewers it does not
 * know yet, removes known ones that are marked as leaving, and then redraws everything. Each row
 * loads its avatar with Glide and hooks the tap up to the viewer at that position.
 */
package com.melsadex.join.mobile.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.entity.RoomUserListResponse;

import java.util.ArrayList;
import java.util.List;

public class ViewerAdapter extends RecyclerView.Adapter {
    private List<RoomUserListResponse.RoomUser> roomUsers = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public interface OnViewerClickListener{
        void onClick(View view, RoomUserListResponse.RoomUser roomUser);
    }

    private OnViewerClickListener clickListener;

    public ViewerAdapter(Context context, List<RoomUserListResponse.RoomUser> roomUsers) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The caller's list is kept rather than copied, so changes made here show up in it.
        this.roomUsers = roomUsers;

    }

    /**
     * For each incoming user, an id not found in the list goes into the additions whatever its
     * operation value, and an id found with operation 1 goes into the removals. For example, local
     * [A, B] with incoming [B op 1, C op 0] becomes [A, C]. A null or empty batch returns without
     * refreshing.
     */
    public void updateUsers(List<RoomUserListResponse.RoomUser> newRoomUsers){
        if (newRoomUsers == null || newRoomUsers.size() == 0){
            return;
        }

        List<RoomUserListResponse.RoomUser> deleteUserList = new ArrayList<>();
        List<RoomUserListResponse.RoomUser> addUserList  = new ArrayList<>();

        for (RoomUserListResponse.RoomUser roomUser: newRoomUsers){
            RoomUserListResponse.RoomUser findUser = findUserById(roomUser.user_id);
            if (findUser == null){//有新增用户
                addUserList.add(roomUser);
            }else{//本地List存在此用户
                if (roomUser.operation == 1){//是离开操作
                    deleteUserList.add(findUser);
                }
            }
        }

        // Removals are the local objects found by id, so removeAll drops exactly those entries.
        // Additions are gathered before anything changes, so the same unseen id sent twice in one
        // batch is added twice.
        roomUsers.removeAll(deleteUserList);
        roomUsers.addAll(addUserList);
        notifyDataSetChanged();
    }

    /**
     * A linear search that returns the first user whose id matches.
     */
    private RoomUserListResponse.RoomUser findUserById(long id){
        for (RoomUserListResponse.RoomUser roomUser : roomUsers){
            if (roomUser.user_id == id){
                return roomUser;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return roomUsers == null? 0 : roomUsers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewerHolder(parent, viewType);
    }

    public class ViewerViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        public ViewerViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * viewType is ignored because every row uses list_item_viewer.
     */
    public ViewerViewHolder createViewerHolder(ViewGroup parent, int viewType){
        View itemView = inflater.inflate(R.layout.list_item_viewer, parent, false);
        ViewerViewHolder viewHolder = new ViewerViewHolder(itemView);
        viewHolder.avatarView = (ImageView) itemView.findViewById(R.id.header_img);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindViewer((ViewerViewHolder)holder, position);
    }

    public void bindViewer(ViewerViewHolder viewHolder, final int position){
        // The same default image is used while loading and on failure. dontAnimate stops Glide
        // from fading images into recycled rows.
        Glide.with(context).load(roomUsers.get(position).icon_url)
                .placeholder(R.drawable.default_audience_image)
                .error(R.drawable.default_audience_image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(viewHolder.avatarView);

        // The listener field is read only when the avatar is tapped, so a listener set after
        // binding still gets the tap. The user is looked up by the position that was bound.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onClick(v, roomUsers.get(position));
                }
            }
        });
    }

    public void setOnViewerClickListener(OnViewerClickListener clickListener){
        this.clickListener = clickListener;
    }

}
