/*
 * Lists the family members that parental controls can apply to, and opens the rule screen for a
 * tapped member. onCreate builds the views and starts a load. onResume then uses
 * AppConfig.loginState and AppConfig.homeId to choose between a login prompt, a no-family note, or
 * showing the loading animation and loading again. loadMemberList fetches the users and sets a
 * MemberListAdapter, whose rows start MemberRuleActivity with the member's id and name.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;

import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.util.DeviceInfo2;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

public class MemberListActivity extends BaseActivity {
	
	public ListView listView;
	private View loginTipView;
	TextView loginText;
	GifView loadingView;
	TextView noFamilyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_member_list);
		initViews();
		// onResume runs right after onCreate, so with a login and a home set, the list is
		// requested twice on first start.
		loadMemberList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A loginState of zero or below counts as logged out, and homeId 0 means no family;
		// neither case reloads the list here.
		if(AppConfig.loginState<=0){
			loginTipView.setVisibility(View.VISIBLE);
			noFamilyText.setVisibility(View.GONE);
		}else{
			if(AppConfig.homeId==0){
				loginTipView.setVisibility(View.GONE);
				noFamilyText.setVisibility(View.VISIBLE);
			}else{
				loginTipView.setVisibility(View.GONE);
				noFamilyText.setVisibility(View.GONE);
				loadingView.setShow();
				loadMemberList();
			}
		}
	}
	
	private void initViews(){
		TextView textViewBack = (TextView) findViewById(R.id.title_back);
		ViewStyler.applyStyle(textViewBack);
		TextView textViewTitle = (TextView) findViewById(R.id.title_text);
		textViewTitle.setText("家长控制");
		listView = (ListView) findViewById(R.id.listview);
		loadingView = (GifView) findViewById(R.id.loadingview);
		loadingView.setShow();
		

		textViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		this.noFamilyText = (TextView) findViewById(R.id.nofamily);
		this.loginTipView = findViewById(R.id.tip_login);
		this.loginText = (TextView) findViewById(R.id.login_text);
		this.loginText.setText("登录账号可设置家庭成员权限"); 
		
		TextView textViewlogin = (TextView) findViewById(R.id.textview_login);
		textViewlogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent loginactivityintent = new Intent(MemberListActivity.this,
						LoginActivity.class);
				startActivity(loginactivityintent);
			}
		});	
		
	}
	
	public void loadMemberList(){
		// Requests page 1 with up to 20 users for this device, with devicetype fixed at 3 and the
		// token as a query value. The request uses NoCache.
		String url = AppConfig.accessServerUrl
				+ "account/user/get_list" 
				+ "?deviceno="
				+ DeviceInfo2.getDeviceNo(MobileApplication.context) 
				+ "&devicetype=3&pageidx=1&pagenum=20"
				+ "&accesstoken=" + AppConfig.accessToken;
		
		JSONApiHelper.callJSONAPI(MobileApplication.context,
				JSONApiHelper.CallbackType.NoCache, url, null,
				new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("MemberManagerFragment,getdata: "
									+ content);
							// The loading animation is hidden only when content arrived; on a null
							// response it stays visible.
							loadingView.setHide();
							UserListObject dto = JsonUtil.fromJson(content,
									UserListObject.class);

							// An empty or unparsable result leaves any adapter already set in
							// place.
							if (dto == null || dto.getUser_list() == null 
									|| dto.getUser_list().size() <= 0) {
								
								return;
							}
							// the first user of the list is not shown
							dto.getUser_list().remove(0);
							// Example: a list of three users gives two rows, while a list of one
							// user leaves an empty adapter.
							MemberListAdapter adapter=new MemberListAdapter(MemberListActivity.this,dto.getUser_list());
							listView.setAdapter(adapter);
						}
					}
				});
	}
	
	class MemberListAdapter extends ArrayAdapter<UserListObject.UserListItem>
	{
		public MemberListAdapter(Context context,List< UserListObject.UserListItem> objects)
		{
			super(context,0,objects);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if(convertView==null)
			{
				convertView=LayoutInflater.from(MemberListActivity.this).inflate(R.layout.list_set_item1, parent,false);
			}
			// Each row uses list_set_item1, with the styled more indicator and the member's user
			// name as its title.
			TextView textViewMore = (TextView) convertView.findViewById(R.id.setitem_more);
			ViewStyler.applyStyle(textViewMore);
			
			TextView textViewTitle=(TextView)convertView.findViewById(R.id.setitem_title);
			textViewTitle.setText(getItem(position).getUser_name());
			
			// The listener is replaced on every bind and reads the item at click time, so a
			// recycled row opens the member now at that position. The userid and username extras
			// are the ones MemberRuleActivity reads back.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i= new Intent(MemberListActivity.this,MemberRuleActivity.class);
					i.putExtra("userid", getItem(position).getUser_id());
					i.putExtra("username", getItem(position).getUser_name());
					startActivity(i);
				}
			});
			return convertView;
		}
	}
}
