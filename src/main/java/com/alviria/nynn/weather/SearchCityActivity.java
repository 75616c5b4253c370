/*
 * Lets the user find a city by typed name or by current location and add it to the stored city
 * list. Each text change clears the shown results and, after a 500 ms timer, asks
 * WeatherInfoManager for cities by that name. Results come back through the listener callbacks,
 * which replace mRecommendCityList, and the inner adapter reads that field directly. Tapping a
 * result checks the stored city count and then fetches that city's weather by id. On success the
 * city is saved and made current through WeatherManager, a broadcast is sent and the activity
 * finishes. The status line is changed only by posting messages to MyHandler.
 */
package com.alviria.nynn.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetError;
import com.alviria.nynn.R;
import com.alviria.nynn.weather.utils.Settings;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchCityActivity extends Activity 
implements View.OnClickListener, 
WeatherInfoManager.WeatherInfoListener,
AdapterView.OnItemClickListener {
	private static final String TAG = "SearchCityActivity";
	private static final int MSG_SET_IDLE = 1001;
	private static final int MSG_SET_SEARCHING = 1002;
	private static final int MSG_SET_ERROR = 1003;
	private static final int MSG_SET_LOCATING = 1004;
	private static final int SEARCH_STATUS_IDLE = 2000;
	private static final int SEARCH_STATUS_SEARCHING = 2001;
	private static final int SEARCH_STATUS_ERROR = 2002;
	private static final int SEARCH_STATUS_LOCATING = 2003;
	/**
	 * Upper bound on stored cities, checked against WeatherManager's count in onItemClick.
	 */
	private static int MAX_CITY_NUM = 10;
	private String mSearchCity;
	private EditText mCityEditor;
	private TextView mSearchStatus;
	private ListView mRecommendCityListView;
	/**
	 * Null means nothing to show; every reset clears the old list and then nulls the field, and
	 * the adapter reports zero rows while it is null.
	 */
	private ArrayList<CityInfo> mRecommendCityList;
	private RecommendCityAdapter mRecommendCityAdapter;
	private MyHandler mHandler;
	private WeatherInfoManager mWeatherInfoManager;
	private ProgressDialog mProgressDialog;
	private CityInfo mSelectedCityInfo;
	/**
	 * Set when a result is tapped and read only in onGetError, so network toasts appear only while
	 * an add is in flight.
	 */
	private boolean mAddCityFlag = false;
	/**
	 * True while the weather request for a location result is pending, so onGetWeatherInfoById
	 * also marks the saved city as the located one.
	 */
	private boolean mIsLocated;
	private Toast mUpdateToast;
	
	/**
	 * Debounce delay in milliseconds, also used when startTimerAndTask gets a negative delay.
	 */
	private final int DELAY_TIME = 500;
	/**
	 * Both objects are rebuilt for each query, because a cancelled Timer cannot schedule again and
	 * a TimerTask can be scheduled only once.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		// The shared manager is initialised with this activity before any of its async calls are
		// made.
		mWeatherInfoManager = WeatherInfoManager.getInstance();
		mWeatherInfoManager.init(this);
		mHandler = new MyHandler();
		setContentView(R.layout.search_activity_layout);
		mCityEditor = (EditText) this.findViewById(R.id.editCity);
		mCityEditor.addTextChangedListener(mTextWatcher);
		mRecommendCityAdapter = new RecommendCityAdapter(this);
		mRecommendCityListView = (ListView) this.findViewById(R.id.recommendList);
		mRecommendCityListView.setAdapter(mRecommendCityAdapter);
		mRecommendCityListView.setOnItemClickListener(this);
		mSearchStatus = (TextView) this.findViewById(R.id.search_status);
		// Action Bar
		TextView tv = (TextView) this.findViewById(R.id.ab_text);
		ImageView imageView = (ImageView) this.findViewById(R.id.ab_up_back);
		imageView.setBackgroundResource(R.drawable.actionbar_up_back_5_0);
		tv.setTextColor(Color.WHITE);
		tv.setText(R.string.addCity);
		this.findViewById(R.id.actionbar_up_back).setOnClickListener(this);
		View locateCity = this.findViewById(R.id.locate_label);
		boolean showLocation = true;
		if (showLocation) {
			locateCity.setOnClickListener(this);
			this.findViewById(R.id.actionbar_location).setOnClickListener(this);
		} else {
			locateCity.setVisibility(View.GONE);
			this.findViewById(R.id.actionbar_location).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancels any pending query and nulls both fields so the next start builds fresh objects.
	 */
	private void stopTimerAndTask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
	}
	
	/**
	 * Schedules a single name query; the task reads mSearchCity when it runs, so it uses the text
	 * of the latest change, not the text present when it was scheduled.
	 */
	private void startTimerAndTask(long delayTime) {
		stopTimerAndTask();
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				
				@Override
				public void run() {
					mWeatherInfoManager.getCityInfoByNameAsync(mSearchCity, SearchCityActivity.this);
				}
			};
		}
		// A negative delay falls back to DELAY_TIME; for example, -1 gives 500 ms, while 0 runs at
		// once.
		if (delayTime < 0) {
			mTimer.schedule(mTimerTask, DELAY_TIME);
		} else {
			mTimer.schedule(mTimerTask, delayTime);
		}
	}
	
	/**
	 * Status codes map one to one to handler messages, and any other value is ignored; the view
	 * changes on the handler's thread, the one that ran onCreate.
	 */
	private void setSearchStatus(int status) {
		switch (status) {
		case SEARCH_STATUS_IDLE:
			mHandler.sendEmptyMessage(MSG_SET_IDLE);
			break;
			
		case SEARCH_STATUS_SEARCHING:
			mHandler.sendEmptyMessage(MSG_SET_SEARCHING);
			break;
			
		case SEARCH_STATUS_ERROR:
			mHandler.sendEmptyMessage(MSG_SET_ERROR);
			break;
			
		case SEARCH_STATUS_LOCATING:
			mHandler.sendEmptyMessage(MSG_SET_LOCATING);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Add searched city to city list.
	 * @param cityId city id
	 */
	private void addCity(String cityId) {
		Log.d(TAG, "addCity cityId=" + cityId);
		// Each add creates a new dialog in the field; it is dismissed by onGetWeatherInfoById or
		// onGetError, or cancelled in onDestroy.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(this.getString(R.string.wait_tip));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		mWeatherInfoManager.getWeatherInfoByIdAsync(cityId, SearchCityActivity.this);
	}
	
	/**
	 * Update located city on city list.
	 * @param cityId city id
	 */
	private void updateLocatedCity(String cityId) {
		Log.d(TAG, "updateLocatedCity cityId=" + cityId);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(this.getString(R.string.wait_tip));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		// Set before the request so the weather callback knows this add came from the location
		// result.
		mIsLocated = true;
		mWeatherInfoManager.getWeatherInfoByIdAsync(cityId, SearchCityActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_up_back:
			this.finish();
			break;
		
		case R.id.actionbar_location:
			// The action bar button requests the location without a network check and without
			// touching the list or status.
			mWeatherInfoManager.getCurrentLocation(SearchCityActivity.this);
			break;
		case R.id.locate_label:
			// The label checks the network first, then empties the results and shows the locating
			// status until onGetCityInfoByLocation answers.
			boolean isNetWorkConnected = Settings.isNetWorkConnected(this);
			if (isNetWorkConnected) {
				mWeatherInfoManager.getCurrentLocation(SearchCityActivity.this);
				if (mRecommendCityList != null) {
					mRecommendCityList.clear();
				}
				mRecommendCityList = null;
				setSearchStatus(SEARCH_STATUS_LOCATING);
				mRecommendCityAdapter.notifyDataSetChanged();
			} else {
				// The previous toast is cancelled so repeated taps without a network show one
				// message instead of a queue.
				if (mUpdateToast != null) {
					mUpdateToast.cancel();
				}
				mUpdateToast = Toast.makeText(
						this, 
						this.getString(R.string.toast_require_network_tip), 
						Toast.LENGTH_SHORT);
				mUpdateToast.show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetWeatherInfoById(WeatherInfo aInfo) {
		if (aInfo != null) {
			// A city that is already stored only triggers a toast; the add below still runs.
			if (WeatherManager.isCityExisted(this, aInfo.getID())) {
				Toast.makeText(this,
						R.string.toast_city_existed_tip, Toast.LENGTH_SHORT)
						.show();
			}
			// add the city to db
			String cityId = WeatherManager.addCityToDb(this,
					mSelectedCityInfo, aInfo);
			// The located mark is applied only when the add returned an id and the request came
			// from updateLocatedCity.
			if (cityId != null && mIsLocated) {
				Log.d(TAG, "updateLocatedCity=" + cityId);
				WeatherManager.updateLocatedCity(this, cityId);
			}
			WeatherManager.updateCurrentCity(this, cityId);
			WeatherManager.getInstance().updateCityInfo(mSelectedCityInfo);
			WeatherManager.getInstance().updateWeatherInfo(aInfo);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mIsLocated = false;
			}
			// The broadcast goes out before finishing so listeners learn of the new current city.
			this.sendNotification();
			this.finish();
		} else {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mIsLocated = false;
			}
			Toast.makeText(this,
					R.string.get_weather_failed, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onGetCityInfoByName(ArrayList<CityInfo> aList) {
		// A result that arrives after the editor was emptied is dropped, since the text watcher
		// already cleared the list and set the idle status.
		if (mCityEditor.getText().length() == 0) {
			return;
		}
		// A null list changes nothing, so the searching status stays shown.
		if (aList != null) {
			if (aList.size() == 0) {
				setSearchStatus(SEARCH_STATUS_ERROR);
				if (mRecommendCityList != null) {
					mRecommendCityList.clear();
				}
				mRecommendCityList = null;
				mRecommendCityAdapter.notifyDataSetChanged();
			} else {
				Log.d(TAG, "onGetCityInfo, cityInfoList = "
						+ aList.get(0));
				setSearchStatus(SEARCH_STATUS_IDLE);
				// The list object is kept, not copied; the next text change clears it in place.
				mRecommendCityList = aList;
				mRecommendCityAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onGetCityInfoByLocation(CityInfo aInfo) {
		if (aInfo == null) {
			setSearchStatus(SEARCH_STATUS_ERROR);
			if (mRecommendCityList != null) {
				mRecommendCityList.clear();
			}
			mRecommendCityList = null;
			mRecommendCityAdapter.notifyDataSetChanged();
		} else {
			String cityId = aInfo.getCityId();
			Log.d(TAG, "onGetCityInfoByLocation cityId=" + cityId);
			setSearchStatus(SEARCH_STATUS_IDLE);
			// When admin2 is present it replaces the displayed name, and the adapter shows
			// getFullName.
			if (!TextUtils.isEmpty(aInfo.getAdmin2())) {
				// use admin2 as the displayed name when present
				aInfo.setName(aInfo.getAdmin2());
			}
			// The location result is shown as a one-row list, and its located mark sends a tap on
			// it down the updateLocatedCity path.
			mRecommendCityList = new ArrayList<CityInfo>();
			// set located mark
			aInfo.setIsLocated(true);
			mRecommendCityList.add(aInfo);
			mRecommendCityAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onGetWeatherInfoByLocation(WeatherInfo aInfo) {
		// do nothing
	}
	
	@Override
	public void onGetError(int err) {
		Log.d(TAG, "onGetError : err = " + err);
		// Only the two network codes get a toast, and only during an add; plain search errors show
		// just the status text.
		if (mAddCityFlag) {
			switch (err) {
			case NetError.NET_ERROR_NETWORK_UNAVAILABLE:
				// no network
				Toast.makeText(
						this, 
						this.getString(R.string.toast_network_unavailable_tip), 
						Toast.LENGTH_SHORT).show();
				break;

			case NetError.NET_ERROR_NETWORK_EXCEPTION:
				// connected but has exception
				Toast.makeText(
						this, 
						this.getString(R.string.toast_network_exception_tip),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
		setSearchStatus(SEARCH_STATUS_ERROR);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mRecommendCityList != null) {
			mRecommendCityList.clear();
		}
		mRecommendCityList = null;
		mRecommendCityAdapter.notifyDataSetChanged();
		// Any error ends the add, so a later search error shows no toast and a later add is not
		// taken for the located city.
		mAddCityFlag = false;
		mIsLocated = false;
	}

	/**
	 * Reads the outer mRecommendCityList on every call, so replacing or nulling that field and
	 * calling notifyDataSetChanged is enough to refresh the list.
	 */
	private class RecommendCityAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public RecommendCityAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// if recommend list is null, that means error happens.
			return mRecommendCityList != null ? mRecommendCityList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// if recommend list is null, that means error happens.
			return mRecommendCityList != null ? mRecommendCityList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id; no stable ids are used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(R.layout.recommend_city_item, parent,
					false);
			TextView recommendCityName = (TextView) view
					.findViewById(R.id.recommend_city_name);
			// Safe to index here because the list only asks for positions below getCount, which is
			// zero while the list is null.
			CityInfo cityInfo = mRecommendCityList.get(position);
			recommendCityName.setText(cityInfo.getFullName());
			return view;
		}

	}

	/**
	 * Applies status changes to the status view; idle hides it and the other three states show it
	 * with their text.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_IDLE:
				mSearchStatus.setText("");
				mSearchStatus.setVisibility(View.GONE);
				break;
				
			case MSG_SET_SEARCHING:
				mSearchStatus.setText(R.string.wait_tip);
				mSearchStatus.setVisibility(View.VISIBLE);
				break;
				
			case MSG_SET_ERROR:
				mSearchStatus.setText(R.string.getCityInfoTip);
				mSearchStatus.setVisibility(View.VISIBLE);
				break;
			case MSG_SET_LOCATING:
				mSearchStatus.setText(R.string.locating);
				mSearchStatus.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d(TAG, "beforeTextChanged");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d(TAG, "onTextChanged");
			// Digits are removed after trimming, then the result is trimmed again; for example, "
			// 12Paris3 " becomes "Paris", and "New 9 York" becomes "New  York" with its inner
			// spaces kept.
			String city = s.toString().trim();
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(city);
			city = m.replaceAll("").trim();
			mSearchCity = city;
			// Any name query still running is stopped and the shown results are dropped before the
			// new text is handled.
			mWeatherInfoManager.stopGetCityInfoByName();
			if (mRecommendCityList != null) {
				mRecommendCityList.clear();
			}
			mRecommendCityList = null;
			mRecommendCityAdapter.notifyDataSetChanged();
			// Text made only of digits or spaces, such as "123", strips to empty, so no query is
			// scheduled and the status goes idle.
			if (TextUtils.isEmpty(city)) {
				setSearchStatus(SEARCH_STATUS_IDLE);
			} else {
				// timer to start query
				stopTimerAndTask();
				if (city != null && !city.isEmpty()) {
					startTimerAndTask(DELAY_TIME);
				}
				setSearchStatus(SEARCH_STATUS_SEARCHING);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d(TAG, "afterTextChanged");
		}
    };
    
    private void showChooseCityDialog() {
    	Log.d(TAG, "showChooseCityDialog");
    	// Expects mRecommendCityList to be non-null; builds one dialog entry per result from
    	// getName.
    	String cities[] = new String[mRecommendCityList.size()];
    	for (int i = 0; i < mRecommendCityList.size(); i++) {
    		Log.d(TAG, "city=" + mRecommendCityList.get(i).getName());
    		cities[i] = mRecommendCityList.get(i).getName();
    	}
    	AlertDialog.Builder builder =  new AlertDialog.Builder(this);
    	View titleView = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
		TextView title = (TextView) titleView.findViewById(R.id.alertDialogTitle);
		title.setText(this.getString(R.string.chooseCity));
		builder.setCustomTitle(titleView)
		.setSingleChoiceItems(cities, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "selected city id=" + mRecommendCityList.get(which));
                }
        });
		builder.show();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The dialog is closed so it does not outlive the activity's window.
    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.cancel();
    		mProgressDialog = null;
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition,
			long aId) {
		// For example, with 9 cities stored the add goes ahead, and with 10 stored the toast is
		// shown instead.
		int num = WeatherManager.getInstance().getCityCount(this);
		// The add is refused once MAX_CITY_NUM cities (the located one included) are stored.
		if (num >= MAX_CITY_NUM) {
			Toast.makeText(
					this, 
					R.string.toast_max_city_support_tip,
					Toast.LENGTH_SHORT).show();
		} else {
			String cityId = mRecommendCityList.get(aPosition).getCityId();
			Log.d(TAG, "onItemClick cityId=" + cityId);
			mSelectedCityInfo = mRecommendCityList.get(aPosition);
			// Turns on network-error toasts for this add; onGetError turns the flag off again.
			mAddCityFlag = true;
			if (mSelectedCityInfo.isLocated()) {
				Log.d(TAG, "LOCATED CITY ADD!");
				updateLocatedCity(cityId);
			} else {
				Log.d(TAG, "SEARCHED CITY ADD!");
				addCity(cityId);
			}
		}
	}
	
	/**
	 * Sends a broadcast with this action and no extras; it is sent only after a successful add,
	 * right before finishing.
	 */
	private void sendNotification() {
		Log.d(TAG, "sendNotification");
		Intent intent = new Intent();
		intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
		this.sendBroadcast(intent);
	}
}
