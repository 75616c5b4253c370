/*
 * Shows a list of choices, either sex or position as picked by the USER_INFO_TYPE extra, and
 * returns the tapped text to the caller as USER_INFO with RESULT_OK. The type string chooses both
 * the action bar title and the string array, and MyAdapter renders mInfoList one row per entry.
 */
package com.alviria.nynn.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;

import java.util.Arrays;
import java.util.List;

public class UserInfoSelector extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private List<String> mInfoList;
	private ListView mUserInfoList;
	private MyAdapter mAdapter;

	public static final String USER_INFO_TYPE = "USER_INFO_TYPE";
	public static final String TYPE_SEX = "TYPE_SEX";
	public static final String TYPE_POSITION = "TYPE_POSITION";
	private String mType;
	private String mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userinfo_selector);
		super.onCreate(savedInstanceState);
		// The type has to be TYPE_SEX or TYPE_POSITION; any other value leaves no title set and
		// mInfoList null.
		mType = getIntent().getStringExtra(USER_INFO_TYPE);
		setTitle();
		initViews();

	}

	private void setTitle() {
		if (TYPE_SEX.equals(mType)) {
			setActionbarTitle(R.string.info_sex);
		}
		if (TYPE_POSITION.equals(mType)) {
			setActionbarTitle(R.string.info_position);
		}
	}

	private void initViews() {
		mUserInfoList = (ListView) findViewById(R.id.userinfo_list);
		initList();
		mAdapter = new MyAdapter(this);
		mUserInfoList.setAdapter(mAdapter);
		mUserInfoList.setOnItemClickListener(this);
		mUserInfoList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen text itself is returned, not its index; tapping the second row of the sex
		// list returns that array's second string.
		mUserInfo = mInfoList.get(position);
		Intent data = new Intent();
		data.putExtra("USER_INFO", mUserInfo);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void initList() {
		if (TYPE_SEX.equals(mType)) {
			mInfoList = Arrays.asList(getResources().getStringArray(
					R.array.array_sex));
		}
		if (TYPE_POSITION.equals(mType)) {
			mInfoList = Arrays.asList(getResources().getStringArray(
					R.array.array_position));
		}
	}

	/**
	 * Reads the outer mInfoList directly, and each item id is its position.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public MyAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position; convertView is not reused.
			View item = mInflater.inflate(R.layout.userinfo_item, null);
			TextView info = (TextView) item.findViewById(R.id.info);
			info.setText(mInfoList.get(position));
			return item;
		}
	}
}
