/*
 * Inflates the shared list page, adds the two super-user entries when AppConfig.isSuperUser is 1,
 * and fills the list from getMemberList on every resume, so a member added through
 * ChangeInfoActivity shows on return. The member list backs the adapter directly and is refilled
 * in place; tapping a row passes that member's id and name to the profile screen.
 */
package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Family members (MyHomeActivity type 105): the members of the user's home; a tap opens the
 * member's profile (UserInfoActivity). The super user also gets the entries that add a member
 * (ChangeInfoActivity type 5) and show the home's join code with the requests to approve (type 15).
 */
public class FamilyMemberListFragment extends Fragment {
    final List<UserListObject.UserListItem> members = new ArrayList<>();
    ArrayAdapter<UserListObject.UserListItem> adapter;
    TextView noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myhome_list, container, false);
        // setUpPage must run before addEntry, which places its rows relative to the noData view
        // returned here.
        noData = BookingListFragment.setUpPage(this, view, R.string.myhome_members, R.string.myhome_no_members);
        ListView list = (ListView) view.findViewById(R.id.listview);
        // Entries are added once, when the view is built, so the isSuperUser value read here
        // decides them for the view's life.
        if (AppConfig.isSuperUser == 1) {
            addEntry(inflater, (ViewGroup) view, R.string.myhome_add_member, 5);
            addEntry(inflater, (ViewGroup) view, R.string.myhome_join_code, 15);
        }
        // Resource 0 is unused because getView inflates the row itself.
        adapter = new ArrayAdapter<UserListObject.UserListItem>(getActivity(), 0, members) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.list_set_item1, parent, false);
                    ViewStyler.applyIconFont((TextView) row.findViewById(R.id.setitem_more));
                    // The dot is hidden once when a row is inflated; recycled rows keep that
                    // state.
                    row.findViewById(R.id.dot).setVisibility(View.GONE);
                }
                ((TextView) row.findViewById(R.id.setitem_title)).setText(getItem(position).getUser_name());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent profile = new Intent(getActivity(), UserInfoActivity.class);
                // Position indexes members directly because the adapter is backed by that list.
                profile.putExtra("userid", members.get(position).getUser_id());
                profile.putExtra("nickname", members.get(position).getUser_name());
                startActivity(profile);
            }
        });
        return view;
    }

    /** A row above the members that opens the ChangeInfoActivity page of this type. */
    private void addEntry(LayoutInflater inflater, ViewGroup page, int title, final int type) {
        // Inflated against the page for its layout parameters but not attached, so it can be
        // inserted at a chosen index.
        View row = inflater.inflate(R.layout.list_set_item1, page, false);
        ViewStyler.applyIconFont((TextView) row.findViewById(R.id.setitem_more));
        row.findViewById(R.id.dot).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.setitem_title)).setText(title);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangeInfoActivity.class).putExtra("type", type));
            }
        });
        // Inserting at noData's index puts each entry just above the empty text, in the order
        // added; if noData were not a direct child of the page, the index would be -1 and the row
        // would go at the end.
        page.addView(row, page.indexOfChild(noData));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the list is fresh after returning from a profile or an entry
        // page.
        ApiClient.getInstance().getMemberList(1, 20, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stops when there is no response or the fragment has left its activity, before
                // any view is used.
                if (response == null || getActivity() == null) {
                    return;
                }
                UserListObject found = new Gson().fromJson(response, UserListObject.class);
                members.clear();
                // A response without user_list leaves the list empty and shows the empty text.
                if (found.getUser_list() != null) {
                    members.addAll(found.getUser_list());
                }
                adapter.notifyDataSetChanged();
                noData.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
