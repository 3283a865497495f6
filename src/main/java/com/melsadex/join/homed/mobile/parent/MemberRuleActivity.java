/*
 * Shows the fixed rule pages for one member, titled with the username extra, and forwards the
 * member to the chosen page. initViews sets the title, fills the list with two labels and wires
 * the back button. Each row's click then starts the activity for that position.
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

import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;

public class MemberRuleActivity extends BaseActivity {
	
	public ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reuses the member list layout, which supplies the title bar and listview looked up in
		// initViews.
		setContentView(R.layout.activity_member_list);
		initViews();
	}
	
	private void initViews(){
		TextView textViewBack = (TextView) findViewById(R.id.title_back);
		ViewStyler.applyStyle(textViewBack);
		TextView textViewTitle = (TextView) findViewById(R.id.title_text);
		textViewTitle.setText(getIntent().getStringExtra("username"));
		listView = (ListView) findViewById(R.id.listview);

		// The order of the labels must match the positions checked in the click handler: 0 opens
		// PeriodListActivity and 1 opens AddChannelActivity.
		RuleListAdapter adapter=new RuleListAdapter(MemberRuleActivity.this,new String[]{"时段","频道显示管理"});
		listView.setAdapter(adapter);
		
		textViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	
	class RuleListAdapter extends ArrayAdapter<String>
	{
		
		public RuleListAdapter(Context context,String[] objects)
		{
			super(context,0,objects);
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if(convertView==null)
			{
				convertView=LayoutInflater.from(MemberRuleActivity.this).inflate(R.layout.list_set_item1, parent,false);
			}
			TextView textViewMore = (TextView) convertView.findViewById(R.id.setitem_more);
			ViewStyler.applyStyle(textViewMore);
			
			TextView textViewTitle=(TextView)convertView.findViewById(R.id.setitem_title);
			textViewTitle.setText(getItem(position));
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The period page gets both userid and username forwarded from this activity's
					// intent, while the channel page gets only userid. Any other position does
					// nothing.
					if(position==0){
						Intent i= new Intent(MemberRuleActivity.this,PeriodListActivity.class);
						i.putExtra("userid", getIntent().getStringExtra("userid"));
						i.putExtra("username",getIntent().getStringExtra("username"));
						startActivity(i);
					}else if(position==1){
						Intent i= new Intent(MemberRuleActivity.this,AddChannelActivity.class);
						i.putExtra("userid", getIntent().getStringExtra("userid"));
						startActivity(i);
					}
				}
			});
			
			return convertView;
		}
	}
}
