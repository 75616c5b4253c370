/*
 * Shows the user's weather cities in a draggable grid and lets them pick, delete and reorder them.
 * Cell 0 is the located city and the other cells are the managed cities from WeatherManager, each
 * showing a name, a condition icon and a low~high temperature. The action bar toggles edit mode,
 * which shows delete buttons. A delete click removes the city, may choose a new current city, and
 * reloads the grid after a short Handler delay. Tapping a cell makes it current and closes the
 * screen, dragging saves a new order, and each of these changes ends with a notification-update
 * broadcast.
 */
package com.alviria.nynn.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.alviria.nynn.R;
import com.alviria.nynn.weather.utils.LocationHandler;
import com.alviria.nynn.weather.utils.ManagedCityInfo;
import com.alviria.nynn.weather.utils.Settings;
import com.alviria.nynn.weather.utils.UIManager;
import com.alviria.nynn.weather.widget.ptr.DragGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives weather lookups as a WeatherInfoManager listener and handles its own action-bar and
 * add-button clicks.
 */
public class ManageCityActivity extends Activity implements View.OnClickListener,
        WeatherInfoManager.WeatherInfoListener {

    private static final String TAG = "ManageCityActivity";
    private DragGrid mGv = null;
    private ManageCitiesAdapter mManageCitiesAdapter;
    /**
     * Delay before the grid is reloaded after a delete; while it runs, mWaitDeleted blocks further
     * delete clicks.
     */
    private static final int WAIT_DELETED_DELAY_MILLIS = 50;
    private static final int MESSAGE_WAIT_DELETED = 1000;
    private static final int MESSAGE_GET_LOCATED_WEATHER = 1001;
    private Handler mHandler;
    /**
     * Set by a delete click and cleared by MESSAGE_WAIT_DELETED, so a second delete tapped within
     * the delay is ignored.
     */
    private boolean mWaitDeleted = false;
    private ImageView mEditView;
    private EditMode mCurrentMode;
    /**
     * Managed cities in display order, where grid position equals list index + 1.
     * updateManagedCityList replaces it, and drags reorder it in place.
     */
    private List<ManagedCityInfo> mManagedCityList = new ArrayList<ManagedCityInfo>();

    private ImageView mABImageviewEdit;
    /**
     * Carries only the id copied in updateLocatedCity, and stays null until a located city is
     * found; while it is null, tapping cell 0 does nothing.
     */
    private CityInfo mLocatedCityInfo;
    /**
     * Data shown in cell 0; while null, that cell shows a placeholder instead of weather.
     */
    private ManagedCityInfo mLocatedManagedCityInfo;
    private WeatherInfoManager mWeatherInfoManager;
    /**
     * Registered on the LocationHandler singleton in onCreate; each update refreshes cell 0 and
     * broadcasts.
     */
    private LocationHandler.Listen mLocationHandlerListen = new LocationHandler.Listen() {

        @Override
        public void onUpdate() {
            Log.d(TAG, " LocationHandlerListen onUpdate");
            updateLocatedCity();
            sendNotification();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.hide();
        // The system action bar is hidden above, so the layout's own bar views are wired up here
        // instead.
        setContentView(R.layout.app_manage_city);
        TextView abText = (TextView) findViewById(R.id.ab_text);
        ImageView abUpBack = (ImageView) findViewById(R.id.ab_up_back);
        mABImageviewEdit = (ImageView) findViewById(R.id.ab_edit);
        abUpBack.setBackgroundResource(R.drawable.actionbar_up_back_5_0);
        abText.setTextColor(Color.WHITE);
        abText.setText(R.string.CityManage);

        findViewById(R.id.actionbar_up_back).setOnClickListener(this);
        findViewById(R.id.actionbar_edit).setOnClickListener(this);
        mEditView = (ImageView) findViewById(R.id.ab_edit);
        // Opens in view mode, with the not-pressed icon; the edit icon shows the delete buttons.
        mCurrentMode = EditMode.VIEW_MODE;
        mEditView.setImageResource(R.drawable.actionbar_edit_5_0);

        mGv = (DragGrid) findViewById(R.id.manageAddedCities);
        mGv.setHeadNum(1);
        mManageCitiesAdapter = new ManageCitiesAdapter(
                getApplicationContext());
        mGv.setOnDragListener(mOnDragListener);
        mGv.setAdapter(mManageCitiesAdapter);
        mGv.setOnItemClickListener(mCitiesOnItemClickListener);

        ImageView addCityBtn = (ImageView) findViewById(R.id.add_city);
        addCityBtn.setOnClickListener(this);
        mWeatherInfoManager = WeatherInfoManager.getInstance();
        mHandler = new MainHandler();
        adjustBottomLayout();
        // The listener holds this activity, and nothing here unregisters it.
        LocationHandler.getInstance().setListen(mLocationHandlerListen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Reloading on every resume lets the grid pick up changes made while another screen, such
        // as SearchCityActivity, was in front.
        updateManagedCityList();
        updateLocatedCity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGv.clearWindowGridview();
    }

    /**
     * Replaces the list with a fresh copy from WeatherManager, so any drag order not yet saved is
     * dropped.
     */
    private void updateManagedCityList() {
        mManagedCityList = WeatherManager.getManagedCityList(this);
        for (ManagedCityInfo info : mManagedCityList) {
            Log.d(TAG, "cityname=" + info.getCityName() + " weather=" + info.getWeatherType() +
                    " low=" + info.getTempLow() + " high=" + info.getTempHigh());
        }
        mManageCitiesAdapter.notifyDataSetChanged();
    }

    /**
     * When WeatherManager has no located city, the previous cell 0 values are kept rather than
     * cleared.
     */
    private void updateLocatedCity() {
        ManagedCityInfo cityInfo = WeatherManager.getLocatedCityInfo(this);
        if (cityInfo != null) {
            mLocatedManagedCityInfo = cityInfo;
            mLocatedCityInfo = new CityInfo();
            mLocatedCityInfo.setId(cityInfo.getId());
            mManageCitiesAdapter.notifyDataSetChanged();
        }
    }

    enum EditMode {
        VIEW_MODE,
        EDIT_MODE
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_city:
                Intent intent = new Intent(this, SearchCityActivity.class);
                startActivity(intent);
                break;
            case R.id.actionbar_up_back:
                finish();
                break;
            case R.id.actionbar_edit:
                // Flips the mode and the icon; the redraw makes getView show or hide the delete
                // buttons.
                if (mCurrentMode == EditMode.VIEW_MODE) {
                    mCurrentMode = EditMode.EDIT_MODE;
                    mEditView.setImageResource(R.drawable.actionbar_edit_pressed);
                } else {
                    mCurrentMode = EditMode.VIEW_MODE;
                    mEditView.setImageResource(R.drawable.actionbar_edit_5_0);
                }
                mManageCitiesAdapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    /**
     * Caches one cell's child views in the view tag, so recycled cells skip findViewById.
     */
    private final class ManageCitiesHolder {
        private TextView mCity;

        private ImageView mTempImage;

        private TextView mTempLH;

        private ImageView mBtnDelete;

        private ImageView mLocateIndicator;

        private View mManageItemContent;
    }

    private class ManageCitiesAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ManageCitiesAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Position 0 is the located city; managed cities follow it.
        @Override
        public int getCount() {
            // The located cell always exists, even while its data is null; for example, three
            // managed cities give four cells.
            return mManagedCityList != null ? mManagedCityList.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 may return null while no located city is known.
            return position == 0 ? mLocatedManagedCityInfo :
                    mManagedCityList != null ? mManagedCityList.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a cell's id changes whenever the order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView position=" + position);
            ManageCitiesHolder manageCitiesHolder = null;
            // Views are inflated only when there is no recycled view to fill.
            if (convertView == null) {
                manageCitiesHolder = new ManageCitiesHolder();
                convertView = mInflater.inflate(R.layout.app_manage_city_item, parent, false);
                manageCitiesHolder.mCity = (TextView) convertView
                        .findViewById(R.id.managerWeatherCity);
                manageCitiesHolder.mTempImage = (ImageView) convertView
                        .findViewById(R.id.managerWeatherTempImage);
                manageCitiesHolder.mTempLH = (TextView) convertView
                        .findViewById(R.id.managerWeatherTempLH);
                manageCitiesHolder.mBtnDelete = (ImageView) convertView
                        .findViewById(R.id.managerWeatherDelete);
                manageCitiesHolder.mLocateIndicator = (ImageView) convertView
                        .findViewById(R.id.managerLocateIndicator);
                manageCitiesHolder.mManageItemContent = convertView
                        .findViewById(R.id.managerItemContent);
                convertView.setTag(manageCitiesHolder);
            } else {
                manageCitiesHolder = (ManageCitiesHolder) convertView.getTag();
            }
            ManagedCityInfo cityInfo;
            // Cell 0 never gets a delete button, in either mode.
            if (position == 0) {
                manageCitiesHolder.mBtnDelete.setVisibility(View.GONE);
                manageCitiesHolder.mLocateIndicator.setVisibility(View.VISIBLE);
                cityInfo = mLocatedManagedCityInfo;
                // With no located data, the name reads as the default city once
                // LocationUpdateService has finished, or as "locating" while it still runs.
                if (cityInfo == null) {
                    if (LocationUpdateService.mFinish) {
                        manageCitiesHolder.mCity.setText(R.string.default_city_name);
                    } else {
                        manageCitiesHolder.mCity.setText(R.string.locating);
                    }
                    manageCitiesHolder.mTempImage.setImageResource(R.drawable.weather2_manage_null);
                    manageCitiesHolder.mTempLH.setText("");
                }

            } else {
                // Visibility is reset on every call because a recycled view may have been laid out
                // for another cell.
                manageCitiesHolder.mLocateIndicator.setVisibility(View.INVISIBLE);
                manageCitiesHolder.mCity.setVisibility(View.VISIBLE);
                manageCitiesHolder.mTempImage.setVisibility(View.VISIBLE);
                manageCitiesHolder.mTempLH.setVisibility(View.VISIBLE);
                cityInfo = mManagedCityList.get(position - 1);
                // The delete button carries the city's getCityId string in its tag, which the
                // click listener reads back. In view mode the listener is removed.
                if (mCurrentMode == EditMode.EDIT_MODE) {
                    manageCitiesHolder.mBtnDelete.setVisibility(View.VISIBLE);
                    manageCitiesHolder.mBtnDelete.setOnClickListener(mManageCitiesOnClickListener);
                    manageCitiesHolder.mBtnDelete.setTag(cityInfo.getCityId());
                } else {
                    manageCitiesHolder.mBtnDelete.setVisibility(View.GONE);
                    manageCitiesHolder.mBtnDelete.setOnClickListener(null);
                    manageCitiesHolder.mBtnDelete.setTag(-1);
                }
            }
            // Both kinds of cell are filled here once cityInfo is known.
            if (cityInfo != null) {
                String weatherType = cityInfo.getWeatherType();
                // A missing weather type is read as "0" before Integer.valueOf picks the condition
                // icon.
                if (weatherType == null) {
                    weatherType = "0";
                }
                manageCitiesHolder.mCity.setText(cityInfo.getCityName());
                manageCitiesHolder.mTempImage.setImageResource(UIManager.getInstance()
                        .getWeatherConditionIconResId(Integer.valueOf(weatherType)));
                String tempLow = cityInfo.getTempLow();
                String tempHigh = cityInfo.getTempHigh();
                // When either bound is missing, both are shown as "--"; for example, low "12" with
                // high null still gives "--" on both sides of the "°~" separator.
                if (tempLow == null || tempHigh == null) {
                    tempLow = "--";
                    tempHigh = "--";
                }
                Context context = getApplicationContext();
                manageCitiesHolder.mTempLH.setText(Settings.convertTemp2C(tempLow, context) + "°~"
                        + Settings.convertTemp2C(tempHigh, context) + "°");
            }

            return convertView;
        }

        private View.OnClickListener mManageCitiesOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard holds from the click until the delayed reload message arrives.
                if (!mWaitDeleted) {
                    switch (v.getId()) {
                        case R.id.managerWeatherDelete:
                            String cityId = (String) v.getTag();
                            Log.d(TAG, "delete cityId= " + cityId);
                            mWaitDeleted = true;
                            Context context = getApplicationContext();
                            // The current, deleted and located database ids are all read before
                            // deleteCity runs, so the check below compares against the state from
                            // before the delete.
                            String currDBID = WeatherManager.getCurrentCity(context);
                            String deleteDBID = WeatherManager.getIdFromCityID(context, cityId);
                            String locatedDBID = WeatherManager.getLocationCity(context);
                            Log.d(TAG, "update currDBID= " + currDBID + "; deleteDBID = "
                                    + deleteDBID + "; locatedDBID = " + locatedDBID);
                            WeatherManager.deleteCity(
                                    context,
                                    cityId);
                            // Only deleting the current city forces a new current city.
                            if (currDBID.equals(deleteDBID)) {
                                // Pick a new current city, skipping the located one when possible
                                List<Integer> cityIDList = WeatherManager.getOrderedCityID(context);
                                int size = cityIDList.size();
                                // The new current city is the first in stored order, unless that
                                // is the located city and another exists. For example, ordered ids
                                // [7, 3, 9] with located 7 give current 3, while [7] alone keeps
                                // 7.
                                if (cityIDList != null && size > 0) {
                                    currDBID = String.valueOf(cityIDList.get(0));
                                    if (locatedDBID != null && locatedDBID.equals(currDBID)
                                            && size > 1) {
                                        currDBID = String.valueOf(cityIDList.get(1));
                                    }
                                }
                                if (currDBID != null) {
                                    WeatherManager.updateCurrentCity(context, currDBID);
                                }
                            }
                            // The reload, the guard reset and the broadcast are deferred to
                            // MainHandler by WAIT_DELETED_DELAY_MILLIS.
                            mHandler.sendEmptyMessageDelayed(MESSAGE_WAIT_DELETED,
                                    WAIT_DELETED_DELAY_MILLIS);
                            break;
                        default:
                            break;
                    };
                }
            }
        };
    }

    /**
     * Created in onCreate with no looper argument, so its messages run on the main thread.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends the delete cycle: the guard is cleared, the grid reloaded and the change
                // broadcast.
                case MESSAGE_WAIT_DELETED:
                    mWaitDeleted = false;
                    updateManagedCityList();
                    sendNotification();
                    break;
                // arg1 carries the database id as an int; the lookup result comes back through
                // onGetWeatherInfoById.
                case MESSAGE_GET_LOCATED_WEATHER:
                    mWeatherInfoManager.getWeatherInfoByIdAsync(String
                            .valueOf(msg.arg1), ManageCityActivity.this);
                    break;
            }
        }
    }

    /**
     * Stores the located city together with its weather. When admin2 is present, it replaces the
     * name first.
     */
    @Override
    public void onGetWeatherInfoById(WeatherInfo weatherInfo) {
        Log.d(TAG, "onGetWeatherInfoById =" + weatherInfo);
        if (!TextUtils.isEmpty(mLocatedCityInfo.getAdmin2())) {
            mLocatedCityInfo.setName(mLocatedCityInfo.getAdmin2());
        }
        String cityId = WeatherManager.addCityToDb(
                this, mLocatedCityInfo, weatherInfo);
        // On a successful store, the city is marked as located and cell 0 is filled from the
        // stored fields and forecast day 0.
        if (cityId != null) {
            WeatherManager.updateLocatedCity(this, cityId);
            if (mLocatedManagedCityInfo != null && mLocatedCityInfo != null) {
                mLocatedManagedCityInfo.setId(mLocatedCityInfo.getId());
                mLocatedManagedCityInfo.setCityName(mLocatedCityInfo.getName());
                mLocatedManagedCityInfo.setCityId(mLocatedCityInfo.getCityId());
                mLocatedManagedCityInfo.setTempHigh(weatherInfo.getForecast(0).tempHigh);
                mLocatedManagedCityInfo.setTempLow(weatherInfo.getForecast(0).tempLow);
                mLocatedManagedCityInfo.setWeatherType(weatherInfo.getType());
            }
        }
        // Redraws even when the store failed.
        mManageCitiesAdapter.notifyDataSetChanged();
    }

    private final AdapterView.OnItemClickListener mCitiesOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String cityId;
            // Cell 0 is only selectable once a located id is known.
            if (position == 0) {
                if (mLocatedCityInfo == null) {
                    return;
                }
                cityId = mLocatedCityInfo.getId();
            } else {
                cityId = mManagedCityList.get(position - 1).getId();
            }

            // The screen closes only when the current city changed, but the broadcast is sent
            // either way.
            if (WeatherManager.updateCurrentCity(
                    getApplicationContext(), cityId)) {
                Log.d(TAG, "update current city success:" + cityId);
                finish();
            }
            sendNotification();
        }
    };

    /**
     * Left empty; name lookups aren't started from this screen.
     */
    @Override
    public void onGetCityInfoByName(ArrayList<CityInfo> cityInfoList) {

    }

    /**
     * Only logged.
     */
    @Override
    public void onGetCityInfoByLocation(CityInfo cityInfo) {
        Log.d(TAG, "onGetCityInfoByLocation =" + cityInfo);
    }

    /**
     * Left empty; lookups here go by id.
     */
    @Override
    public void onGetWeatherInfoByLocation(WeatherInfo weatherInfo) {

    }

    /**
     * Errors are only logged, so cell 0 keeps whatever it showed before.
     */
    @Override
    public void onGetError(int err) {
        Log.d(TAG, "onGetError=" + err);
    }

    /**
     * Grid positions are list index + 1 (cell 0 is the located city, which the grid keeps in
     * place). While a cell is dragged the list follows it; on the drop the new order is saved and
     * the grid reloaded from the database.
     */
    private final DragGrid.OnDragListener mOnDragListener = new DragGrid.OnDragListener() {

        @Override
        public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "drag from " + position);
        }

        @Override
        public void onUp(int oldPosition, int dropPosition) {
            Log.d(TAG, "drop " + oldPosition + " -> " + dropPosition);
            if (oldPosition != dropPosition) {
                saveCityOrder();
            }
            updateManagedCityList();
            sendNotification();
        }

        @Override
        public void onChange(int oldPosition, int dropPosition) {
            int from = oldPosition - 1;
            int to = dropPosition - 1;
            if (from >= 0 && to >= 0 && from < mManagedCityList.size() && to < mManagedCityList.size()) {
                mManagedCityList.add(to, mManagedCityList.remove(from));
                mManageCitiesAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Saves the order shown in mManagedCityList through WeatherManager.updateCityOrder, which
     * swaps the places of two cities: each city is swapped into its place in turn.
     */
    private void saveCityOrder() {
        // A local copy mirrors the database order, so each swap can be tracked without reloading.
        List<String> stored = new ArrayList<String>();
        for (ManagedCityInfo info : WeatherManager.getManagedCityList(this)) {
            stored.add(info.getId());
        }
        // Positions below i are already in order, so a city is swapped in only when it sits later
        // (at > i). An id missing from the store (at == -1) is skipped. For example, stored [A, B,
        // C] with wanted [C, A, B]: swapping A and C gives [C, B, A], swapping B and A gives [C,
        // A, B], and B is then already in place.
        for (int i = 0; i < mManagedCityList.size() && i < stored.size(); i++) {
            String wanted = mManagedCityList.get(i).getId();
            int at = stored.indexOf(wanted);
            // The mirror changes only when the database swap reports success, so it keeps tracking
            // the stored order.
            if (at > i && WeatherManager.updateCityOrder(this, stored.get(i), wanted)) {
                stored.set(at, stored.get(i));
                stored.set(i, wanted);
            }
        }
    }

    /**
     * An inner class, so each instance belongs to an activity instance. It refreshes cell 0 when
     * the location-updated action arrives.
     */
    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bravimex.weather.LOCATION_UPDATED_BROADCAST")) {
                updateLocatedCity();
            }
        }
    }

    /**
     * On KitKat or later without a hardware menu key, the bottom cushion is shown. This method
     * never hides it.
     */
    private void adjustBottomLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View bottomCushion = findViewById(R.id.bottom_cushion);
            if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                bottomCushion.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sent after a reload that follows a delete, after a drop, after a cell tap and after a
     * location update, so other parts of the app can refresh.
     */
    private void sendNotification() {
        Log.d(TAG, "sendNotification");
         Intent intent = new Intent();
         intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
         sendBroadcast(intent);
    }
}
