/*
 * Maps an integer weather condition code (0 to 26) to display resources, drives the animated
 * background effect views, and formats wind, temperature and date text. One eagerly created
 * instance holds the Context passed to init and four wind arrays read from resources. Every method
 * that reads mContext or those arrays needs init to have run first, or it dereferences null. The
 * same code numbering runs through the icon, background, label, layout and background-drawable
 * switches, through getViewType, which turns an effect view back into a code, and through
 * startBackground and stopBackground, which cast the view to the class the code implies. The
 * static date helpers need no initialization.
 */
package com.alviria.nynn.weather.utils;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.alviria.nynn.R;
import com.alviria.nynn.weather.effect.view.ClearDayView;
import com.alviria.nynn.weather.effect.view.ClearNightView;
import com.alviria.nynn.weather.effect.view.CloudyDayView;
import com.alviria.nynn.weather.effect.view.CloudyNightView;
import com.alviria.nynn.weather.effect.view.DustDayView;
import com.alviria.nynn.weather.effect.view.FogDayView;
import com.alviria.nynn.weather.effect.view.HailStoneDayView;
import com.alviria.nynn.weather.effect.view.HazeDayView;
import com.alviria.nynn.weather.effect.view.RainHailstoneDayView;
import com.alviria.nynn.weather.effect.view.RainHeavyDayView;
import com.alviria.nynn.weather.effect.view.RainRandomDayView;
import com.alviria.nynn.weather.effect.view.RainSmallDayView;
import com.alviria.nynn.weather.effect.view.RainSnowDayView;
import com.alviria.nynn.weather.effect.view.RainStrongDayView;
import com.alviria.nynn.weather.effect.view.SnowHailstoneDayView;
import com.alviria.nynn.weather.effect.view.SnowRainDayView;
import com.alviria.nynn.weather.effect.view.SnowRandomDayView;
import com.alviria.nynn.weather.effect.view.SnowSmallDayView;
import com.alviria.nynn.weather.effect.view.SnowStrongDayView;
import com.alviria.nynn.weather.effect.view.ThunderRainDayView;
import com.alviria.nynn.weather.effect.view.ThunderRandomRainDayView;
import com.alviria.nynn.weather.effect.view.WindDayView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UIManager {

    /**
     * Created when the class loads, so getInstance never returns null; the instance has no Context
     * until init is called.
     */
    private static UIManager sInstance = new UIManager();
    private static final String TAG = "UIManager";

    /**
     * Null until init runs; the resource and string lookups below fail before then.
     */
    private Context mContext = null;

    /**
     * The lock only guards reading the already built instance; it does not serialize calls to init
     * or to the other methods.
     */
    public static synchronized UIManager getInstance(){
        return sInstance;
    }

    /**
     * Protected rather than private, so subclasses and same-package classes can create instances
     * besides the shared one.
     */
    protected UIManager(){
    }

    /**
     * Must run before any instance method that reads resources. The Context is kept for as long as
     * the singleton lives, and the wind arrays are loaded from it right away.
     */
    public void init(Context context){
        this.mContext = context;
        initWindResource();
    }

    /**
     * Thresholds from R.array.wind_speed; getWindLevelString compares them with speeds in tenths
     * of m/s, so they are in those units and are expected to rise from index to index.
     */
    private int[] mWindSpeed;
    /**
     * Boundaries compared with direction * 10 in getWindDirectionString; the between test there
     * only matches when entry i is below entry i + 1. The name and region arrays are indexed in
     * step with this one.
     */
    private int[] mWindDirection;
    private String mWindDirectionName[];
    private String mWindDirectionRegion[];
    /**
     * Reloads all four arrays from mContext's current resources. The name and region arrays need
     * an entry for every index of wind_direction except the last, or the lookups below index past
     * their ends.
     */
    private void initWindResource(){
        mWindSpeed = mContext.getResources().getIntArray(R.array.wind_speed);
        mWindDirection = mContext.getResources().getIntArray(R.array.wind_direction);
        mWindDirectionName = mContext.getResources().getStringArray(R.array.wind_direction_name);
        mWindDirectionRegion = mContext.getResources().getStringArray(R.array.wind_direction_region);
    }

    /**
     * Re-reads the wind arrays so later lookups use whatever resources mContext now resolves, for
     * example strings for a newly applied locale; the Context itself is not replaced.
     */
    public void updateResource(){
        initWindResource();
        // Logs the array references, not their contents.
        Log.d(TAG, "updateResource: mWindDirectionName = " + mWindDirectionName + "; mWindDirectionRegion" + mWindDirectionRegion);
    }

    /**
     * Turns a direction into a label. An exact match with boundary i returns name i, a value
     * strictly between boundaries i and i + 1 returns region i, and anything else keeps the
     * default. With boundaries 0, 450 and 900, direction 45 scales to 450 and matches index 1,
     * giving name 1; direction 20 scales to 200, which lies between 0 and 450, giving region 0.
     */
    public String getWindDirectionString(int direction){
        // Default when nothing matches, such as a value below the first boundary or at or beyond
        // the last one.
        String name = mWindDirectionName[0];
         // Scaling by 10 puts the input in the same units as mWindDirection.
         int tmpDirection = direction * 10;
        // A full turn, 360 before scaling, is folded to 0 so it gets the same label as 0.
        tmpDirection = ((tmpDirection == 3600) ? 0 : tmpDirection);
        // The loop stops one short of the end so mWindDirection[i + 1] is always in range. The
        // last boundary serves only as the upper edge of the final span and is never tested for an
        // exact match.
        final int LENGTH = mWindDirection.length - 1;
        for(int i = 0; i < LENGTH; i++){
            if(tmpDirection == mWindDirection[i]){
                name = mWindDirectionName[i];
                break;
            }else if((tmpDirection > mWindDirection[i]) && tmpDirection < mWindDirection[i + 1]){
                // A region entry names the span that starts after boundary i and ends before
                // boundary i + 1.
                name = mWindDirectionRegion[i];
                break;
            }
        }
        return name;
    }

    /**
     * Returns the wind_level string filled with the index of the first threshold the speed falls
     * below. At 36 km/h, 36 * 1000 / 3600 = 10 m/s, so speedMS is 100. With thresholds 3, 16, 34,
     * 55, 80 and 108, the first one above 100 is at index 5, so the level is 5.
     */
    public String getWindLevelString(float speed){
        // Stays 0 when the speed is below the first threshold, and also when it is not below any
        // threshold at all.
        int level = 0;
        // km/h converted to tenths of m/s
        int speedMS = (int)((speed * 1000 / 3600) * 10);
        // The int cast above truncates toward zero: 35.9 km/h gives 9.972 m/s, then 99.72, then
        // 99.
        final int N = mWindSpeed.length;
        for(int i = 0; i< N; ++i){
            // Strict less-than: a speed exactly equal to threshold i is not placed at level i, and
            // the search moves on to the next threshold.
            if(speedMS < mWindSpeed[i]){
                level = i;
                break;
            }
        }
        // The level is the single format argument of R.string.wind_level.
        return mContext.getString(R.string.wind_level, level);
    }

    /**
     * Inserts low and high, in that order, into the current-conditions range format; the texts are
     * not parsed or checked.
     */
    public String getWeatherCurrLowHigh(String low, String high){

        return mContext.getString(R.string.weather_curr_temp_range, low, high);
    }

    /**
     * Same as the current range but with the forecast format string.
     */
    public String getWeatherForecastLowHigh(String low, String high){
        return mContext.getString(R.string.weather_forecast_temp_range, low, high);
    }

    /**
     * Resolves the code through getWeatherConditionStringResId, so codes outside 0 to 26 give the
     * unknown-weather text instead of failing.
     */
    public String getWeatherConditionString(int type){
        return mContext.getString(getWeatherConditionStringResId(type));
    }

    /**
     * Adds offset whole days of 86,400,000 ms to the current time and formats the result with
     * pattern EE, the short day-of-week name in the default locale. Offset 0 is today, 1 is
     * tomorrow and -1 is yesterday.
     */
    public String getDayOfWeekString(int offset) {
        Long currentTime = System.currentTimeMillis();
        // The L suffix makes the multiplication long, so large offsets do not overflow int
        // arithmetic.
        String dayOfWeek = convert2Date(currentTime + (offset * 86400000L), "EE");
        return dayOfWeek;
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the default locale and
     * time zone; DateFormat.format accepts a Number and treats it as milliseconds. Building a new
     * formatter on each call avoids sharing a SimpleDateFormat, which is not thread-safe.
     */
    public static String convert2Date(Long time, String destFormat){
        SimpleDateFormat format = new SimpleDateFormat(destFormat);
        String date = format.format(time);
        return date;
    }

    /**
     * Reports whether the timestamp falls on the current calendar day in the default time zone.
     * setTimeInMillis unboxes the Long, so a null argument throws NullPointerException.
     */
    public static boolean isToday(Long time) {
        // Starts true and is cleared only when one of the compared fields differs.
        boolean ret = true;

        // Both calendars come from getInstance with the default zone and locale, and the second is
        // then moved to the given time, so both are read the same way.
        Calendar currCalendar = Calendar.getInstance();

        Calendar lastUpdateCalendar = Calendar.getInstance();
        lastUpdateCalendar.setTimeInMillis(time);

       // Day of month, day of week, month and year are compared, so two times match only on the
       // same calendar day.
       if(currCalendar.get(Calendar.DAY_OF_MONTH) != lastUpdateCalendar.get(Calendar.DAY_OF_MONTH)
               || (currCalendar.get(Calendar.DAY_OF_WEEK) != lastUpdateCalendar.get(Calendar.DAY_OF_WEEK))
               || currCalendar.get(Calendar.MONTH) != lastUpdateCalendar.get(Calendar.MONTH)
               || currCalendar.get(Calendar.YEAR) != lastUpdateCalendar.get(Calendar.YEAR)){
           ret = false;
       }

        return ret;
    }

    public String getDateString(int offset) {
        String result = "";
        return result;
    }

    /**
     * Maps a code to its icon. Several codes share one: 5 and 6 both use the light rain icon, 14
     * and 15 the light snow icon, and codes outside 0 to 26 get the same icon as 0.
     */
    public int getWeatherConditionIconResId(int type){
        int id = R.drawable.weather_null;

        switch (type) {
            case 0:
                id = R.drawable.weather_null;
                break;
            case 1:
                id = R.drawable.weather_tornado;
                break;
            case 2:
                id = R.drawable.weather_tropical_storm;
                break;
            case 3:
                id = R.drawable.weather_hurricane;
                break;
            case 4:
                id = R.drawable.weather_blustery;
                break;
            case 5:
                id = R.drawable.weather_light_rain;
                break;
            case 6:
                id = R.drawable.weather_light_rain;
                break;
            case 7:
                id = R.drawable.weather_heavy_rain;
                break;
            case 8:
                id = R.drawable.weather_showers;
                break;
            case 9:
                id = R.drawable.weather_thunderstorms;
                break;
            case 10:
                id = R.drawable.weather_rainstorms;
                break;
            case 11:
                id = R.drawable.weather_severe_rainstorms;
                break;
            case 12:
                id = R.drawable.weather_rain_and_snow;
                break;
            case 13:
                id = R.drawable.weather_rain_and_hail;
                break;
            case 14:
                id = R.drawable.weather_light_snow;
                break;
            case 15:
                id = R.drawable.weather_light_snow;
                break;
            case 16:
                id = R.drawable.weather_heavy_snow;
                break;
            case 17:
                id = R.drawable.weather_snow_showers;
                break;
            case 18:
                id = R.drawable.weather_snow_and_hail;
                break;
            case 19:
                id = R.drawable.weather_hail;
                break;
            case 20:
                id = R.drawable.weather_dust;
                break;
            case 21:
                id = R.drawable.weather_foggy;
                break;
            case 22:
                id = R.drawable.weather_haze;
                break;
            case 23:
                id = R.drawable.weather_sunny;
                break;
            case 24:
                id = R.drawable.weather_sunny_night;
                break;
            case 25:
                id = R.drawable.weather_cloudy;
                break;
            case 26:
                id = R.drawable.weather_cloudy_night;
                break;
            default:
                id = R.drawable.weather_null;
                break;
        }
        return id;
    }

    /**
     * Background drawable for a code. Codes 1 to 4 share the hurricane background, 5 and 6 the
     * light rain one, and 14 and 15 the light snow one; codes outside 0 to 26 get
     * R.drawable.weather_null.
     */
    public int getWeatherConditionBackgroundResId(int type){
        // Every branch of the switch, default included, overwrites this initial value.
        int id = R.drawable.weather_na_bg;

        switch (type) {
            case 0:
                id = R.drawable.weather_na_bg;
                break;
            case 1:
                id = R.drawable.weather_hurricane_bg;
                break;
            case 2:
                id = R.drawable.weather_hurricane_bg;
                break;
            case 3:
                id = R.drawable.weather_hurricane_bg;
                break;
            case 4:
                id = R.drawable.weather_hurricane_bg;
                break;
            case 5:
                id = R.drawable.weather_light_rain_bg;
                break;
            case 6:
                id = R.drawable.weather_light_rain_bg;
                break;
            case 7:
                id = R.drawable.weather_heavy_rain_bg;
                break;
            case 8:
                id = R.drawable.weather_showers_bg;
                break;
            case 9:
                id = R.drawable.weather_thunderstorms_bg;
                break;
            case 10:
                id = R.drawable.weather_rainstorms_bg;
                break;
            case 11:
                id = R.drawable.weather_severe_rainstorms_bg;
                break;
            case 12:
                id = R.drawable.weather_rain_and_snow_bg;
                break;
            case 13:
                id = R.drawable.weather_rain_and_hail_bg;
                break;
            case 14:
                id = R.drawable.weather_light_snow_bg;
                break;
            case 15:
                id = R.drawable.weather_light_snow_bg;
                break;
            case 16:
                id = R.drawable.weather_heavy_snow_bg;
                break;
            case 17:
                id = R.drawable.weather_snow_showers_bg;
                break;
            case 18:
                id = R.drawable.weather_snow_and_hail_bg;
                break;
            case 19:
                id = R.drawable.weather_hail_bg;
                break;
            case 20:
                id = R.drawable.weather_dust_bg;
                break;
            case 21:
                id = R.drawable.weather_foggy_bg;
                break;
            case 22:
                id = R.drawable.weather_haze_bg;
                break;
            case 23:
                id = R.drawable.weather_sunny_bg;
                break;
            case 24:
                id = R.drawable.weather_sunny_night_bg;
                break;
            case 25:
                id = R.drawable.weather_cloudy_bg;
                break;
            case 26:
                id = R.drawable.weather_cloudy_night_bg;
                break;
            default:
                id = R.drawable.weather_null;
                break;
        }
        return id;
    }

    /**
     * Label string ids for the same codes. Unlike the icon and background maps, codes 6 and 15 get
     * their own rain and snow labels here, while sharing images with 5 and 14.
     */
    private int getWeatherConditionStringResId(int type){
        int id = R.string.weather_unknow;

        switch (type) {
            case 0:
                id = R.string.weather_unknow;
                break;
            case 1:
                id = R.string.weather_tornado;
                break;
            case 2:
                id = R.string.weather_tropical_storm;
                break;
            case 3:
                id = R.string.weather_hurricane;
                break;
            case 4:
                id = R.string.weather_blustery;
                break;
            case 5:
                id = R.string.weather_light_rain;
                break;
            case 6:
                id = R.string.weather_rain;
                break;
            case 7:
                id = R.string.weather_heavy_rain;
                break;
            case 8:
                id = R.string.weather_showers;
                break;
            case 9:
                id = R.string.weather_thunderstorms;
                break;
            case 10:
                id = R.string.weather_rainstorms;
                break;
            case 11:
                id = R.string.weather_severe_rainstorms;
                break;
            case 12:
                id = R.string.weather_rain_and_snow;
                break;
            case 13:
                id = R.string.weather_rain_and_hail;
                break;
            case 14:
                id = R.string.weather_light_snow;
                break;
            case 15:
                id = R.string.weather_snow;
                break;
            case 16:
                id = R.string.weather_heavy_snow;
                break;
            case 17:
                id = R.string.weather_snow_showers;
                break;
            case 18:
                id = R.string.weather_snow_and_hail;
                break;
            case 19:
                id = R.string.weather_hail;
                break;
            case 20:
                id = R.string.weather_dust;
                break;
            case 21:
                id = R.string.weather_foggy;
                break;
            case 22:
                id = R.string.weather_haze;
                break;
            case 23:
                id = R.string.weather_sunny;
                break;
            case 24:
                id = R.string.weather_sunny_night;
                break;
            case 25:
                id = R.string.weather_cloudy;
                break;
            case 26:
                id = R.string.weather_cloudy_night;
                break;
            default:
                id = R.string.weather_unknow;
                break;
        }
        return id;
    }

    /**
     * Chooses the effect layout for a code. Codes 1 to 4 share the wind layout, 5 and 6 the small
     * rain layout, and 14 and 15 the small snow layout; 0, 23 and codes outside the table all use
     * the clear layout.
     */
    public int getWeatherBackgroundLayoutId(int type) {
        int id = R.layout.effect_clear;

        switch (type) {
            case 0:
                id = R.layout.effect_clear;
                break;
            case 1:
                id = R.layout.effect_wind;
                break;
            case 2:
                id = R.layout.effect_wind;
                break;
            case 3:
                id = R.layout.effect_wind;
                break;
            case 4:
                id = R.layout.effect_wind;
                break;
            case 5:
                id = R.layout.effect_rain_small;
                break;
            case 6:
                id = R.layout.effect_rain_small;
                break;
            case 7:
                id = R.layout.effect_rain_strong;
                break;
            case 8:
                id = R.layout.effect_rain_random;
                break;
            case 9:
                id = R.layout.effect_thundershowers;
                break;
            case 10:
                id = R.layout.effect_thunderstorms;
                break;
            case 11:
                id = R.layout.effect_rain_heavy;
                break;
            case 12:
                id = R.layout.effect_rain_snow;
                break;
            case 13:
                id = R.layout.effect_rain_hail;
                break;
            case 14:
                id = R.layout.effect_snow_small;
                break;
            case 15:
                id = R.layout.effect_snow_small;
                break;
            case 16:
                id = R.layout.effect_heavy_snow;
                break;
            case 17:
                id = R.layout.effect_snow_random;
                break;
            case 18:
                id = R.layout.effect_snow_hail;
                break;
            case 19:
                id = R.layout.effect_hail;
                break;
            case 20:
                id = R.layout.effect_dust;
                break;
            case 21:
                id = R.layout.effect_fog;
                break;
            case 22:
                id = R.layout.effect_haze;
                break;
            case 23:
                id = R.layout.effect_clear;
                break;
            case 24:
                id = R.layout.effect_clear_night;
                break;
            case 25:
                id = R.layout.effect_cloudy;
                break;
            case 26:
                id = R.layout.effect_cloudy_night;
                break;
            default:
                id = R.layout.effect_clear;
                break;
        }

        return id;
    }

    /**
     * Inverse of the code-to-class casts: it finds which effect class the view is and returns the
     * code whose startBackground and stopBackground branches cast to that class. Only one code
     * comes back per class, so 0 to 3, 6 and 15 are never returned. A RainSmallDayView yields 5, a
     * WindDayView 4, and both RainSnowDayView and SnowRainDayView yield 12.
     */
    public int getViewType(SurfaceView view){
        // Fallback when the view matches none of the listed classes, null included, since
        // instanceof is false for null.
        int type = 23;
        if(view instanceof WindDayView){
            type = 4;
        }else if(view instanceof RainSmallDayView){
            type = 5;
        }else if(view instanceof RainSmallDayView){
            type = 5;
        }else if(view instanceof RainStrongDayView){
            type = 7;
        }else if(view instanceof RainRandomDayView){
            type = 8;
        }else if(view instanceof ThunderRandomRainDayView){
            type = 9;
        }else if(view instanceof ThunderRainDayView){
            type = 10;
        }else if(view instanceof RainHeavyDayView){
            type = 11;
        }else if(view instanceof RainSnowDayView){
            type = 12;
        }else if(view instanceof SnowRainDayView){
            type = 12;
        }else if(view instanceof RainHailstoneDayView){
            type = 13;
        }else if(view instanceof SnowSmallDayView){
            type = 14;
        }else if(view instanceof SnowStrongDayView){
            type = 16;
        }else if(view instanceof SnowRandomDayView){
            type = 17;
        }else if(view instanceof SnowHailstoneDayView){
            type = 18;
        }else if(view instanceof HailStoneDayView){
            type = 19;
        }else if(view instanceof DustDayView){
            type = 20;
        }else if(view instanceof FogDayView){
            type = 21;
        }else if(view instanceof HazeDayView){
            type = 22;
        }else if(view instanceof ClearDayView){
            type = 23;
        }else if(view instanceof ClearNightView){
            type = 24;
        }else if(view instanceof CloudyDayView){
            type = 25;
        }else if(view instanceof CloudyNightView){
            type = 26;
        }

        return type;
    }

    /**
     * Calls setStart on the view after casting it to the effect class the code implies, so the
     * code must fit the view's class, for example a code taken from getViewType; a mismatch throws
     * ClassCastException. A null view is ignored, and code 0 does nothing.
     */
    public void startBackground(SurfaceView view, int type){
        Log.d("UIManager", "startBackground, type = " + type);
        // The null check comes before the switch, so a missing view never reaches a cast.
        if(view != null){
            switch(type){
                case 0:
                    break;
                // Cases 1 to 4 fall through to one branch, so all four need a WindDayView.
                case 1:
                case 2:
                case 3:
                case 4:
                    ((WindDayView)view).setStart();
                    break;
                case 5:
                    ((RainSmallDayView)view).setStart();
                    break;
                case 6:
                    ((RainSmallDayView)view).setStart();
                    break;
                case 7:
                    ((RainStrongDayView)view).setStart();
                    break;
                case 8:
                    ((RainRandomDayView)view).setStart();
                    break;
                case 9:
                    ((ThunderRandomRainDayView)view).setStart();
                    break;
                case 10:
                    ((ThunderRainDayView)view).setStart();
                    break;
                case 11:
                    ((RainHeavyDayView)view).setStart();
                    break;
                case 12:
                    // Code 12 belongs to two effect classes, so the class is tested before the
                    // cast; a view of any other class is left alone.
                    if(view instanceof RainSnowDayView){
                        ((RainSnowDayView)view).setStart();
                    }else if(view instanceof SnowRainDayView){
                        ((SnowRainDayView)view).setStart();
                    }
                    break;
                case 13:
                    ((RainHailstoneDayView)view).setStart();
                    break;
                case 14:
                    ((SnowSmallDayView)view).setStart();
                    break;
                case 15:
                    ((SnowSmallDayView)view).setStart();
                    break;
                case 16:
                    ((SnowStrongDayView)view).setStart();
                    break;
                case 17:
                    ((SnowRandomDayView)view).setStart();
                    break;
                case 18:
                    ((SnowHailstoneDayView)view).setStart();
                    break;
                case 19:
                    ((HailStoneDayView)view).setStart();
                    break;
                case 20:
                    ((DustDayView)view).setStart();
                    break;
                case 21:
                    ((FogDayView)view).setStart();
                    break;
                case 22:
                    ((HazeDayView)view).setStart();
                    break;
                case 23:
                    ((ClearDayView)view).setStart();
                    break;
                case 24:
                    ((ClearNightView)view).setStart();
                    break;
                case 25:
                    ((CloudyDayView)view).setStart();
                    break;
                case 26:
                    ((CloudyNightView)view).setStart();
                    break;
                // Codes outside 0 to 26 are treated like 23 and need a ClearDayView.
                default:
                    ((ClearDayView)view).setStart();
                    break;
            }
        }
    }

    /**
     * Mirror of startBackground that calls setStop, with the same casts, the same handling of a
     * null view and code 0, and the same ClassCastException on a mismatched view.
     */
    public void stopBackground(SurfaceView view, int type){
        Log.d("UIManager", "startBackground, type = " + type);
        if(view != null){
            switch(type){
                case 0:
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    ((WindDayView)view).setStop();
                    break;
                case 5:
                    ((RainSmallDayView)view).setStop();
                    break;
                case 6:
                    ((RainSmallDayView)view).setStop();
                    break;
                case 7:
                    ((RainStrongDayView)view).setStop();
                    break;
                case 8:
                    ((RainRandomDayView)view).setStop();
                    break;
                case 9:
                    ((ThunderRandomRainDayView)view).setStop();
                    break;
                case 10:
                    ((ThunderRainDayView)view).setStop();
                    break;
                case 11:
                    ((RainHeavyDayView)view).setStop();
                    break;
                case 12:
                    // As in startBackground, both classes that share code 12 are tested before
                    // casting.
                    if(view instanceof RainSnowDayView){
                        ((RainSnowDayView)view).setStop();
                    }else if(view instanceof SnowRainDayView){
                        ((SnowRainDayView)view).setStop();
                    }
                    break;
                case 13:
                    ((RainHailstoneDayView)view).setStop();
                    break;
                case 14:
                    ((SnowSmallDayView)view).setStop();
                    break;
                case 15:
                    ((SnowSmallDayView)view).setStop();
                    break;
                case 16:
                    ((SnowStrongDayView)view).setStop();
                    break;
                case 17:
                    ((SnowRandomDayView)view).setStop();
                    break;
                case 18:
                    ((SnowHailstoneDayView)view).setStop();
                    break;
                case 19:
                    ((HailStoneDayView)view).setStop();
                    break;
                case 20:
                    ((DustDayView)view).setStop();
                    break;
                case 21:
                    ((FogDayView)view).setStop();
                    break;
                case 22:
                    ((HazeDayView)view).setStop();
                    break;
                case 23:
                    ((ClearDayView)view).setStop();
                    break;
                case 24:
                    ((ClearNightView)view).setStop();
                    break;
                case 25:
                    ((CloudyDayView)view).setStop();
                    break;
                case 26:
                    ((CloudyNightView)view).setStop();
                    break;
                // Codes outside the table again expect a ClearDayView.
                default:
                    ((ClearDayView)view).setStop();
                    break;
            }
        }
    }

    /**
     * Returns a drawable to show behind the effect. Codes 1 to 4, code 23 and codes outside the
     * table keep the initial clear_day_bg. Codes 5 to 19 all share rain_snow_bg. Code 0 returns
     * -1, which is not a resource id, so the result must be compared with -1 before it is used as
     * one.
     */
    public int getBackgroundResource(int type){
        int ret = R.drawable.clear_day_bg;

        Log.d("UIManager", "getBackgroundResource, type = " + type);
        switch(type){
            case 0:
                // Sentinel for code 0 rather than a drawable id.
                ret = -1;
                break;
            // These cases fall through to break with ret unchanged, so the wind codes get the
            // clear day drawable.
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            // Every rain, snow and hail code from 5 through 19 maps to this same drawable.
            case 5:
                ret = R.drawable.rain_snow_bg;
                break;
            case 6:
                ret = R.drawable.rain_snow_bg;
                break;
            case 7:
                ret = R.drawable.rain_snow_bg;
                break;
            case 8:
                ret = R.drawable.rain_snow_bg;
                break;
            case 9:
                ret = R.drawable.rain_snow_bg;
                break;
            case 10:
                ret = R.drawable.rain_snow_bg;
                break;
            case 11:
                ret = R.drawable.rain_snow_bg;
                break;
            case 12:
                ret = R.drawable.rain_snow_bg;
                break;
            case 13:
                ret = R.drawable.rain_snow_bg;
                break;
            case 14:
                ret = R.drawable.rain_snow_bg;
                break;
            case 15:
                ret = R.drawable.rain_snow_bg;
                break;
            case 16:
                ret = R.drawable.rain_snow_bg;
                break;
            case 17:
                ret = R.drawable.rain_snow_bg;
                break;
            case 18:
                ret = R.drawable.rain_snow_bg;
                break;
            case 19:
                ret = R.drawable.rain_snow_bg;
                break;
            case 20:
                ret = R.drawable.dust_day_view_bg;
                break;
            case 21:
                ret = R.drawable.cloudy_fog_bg;
                break;
            case 22:
                ret = R.drawable.dust_day_bg;
                break;
            // Code 23 keeps the initial clear_day_bg.
            case 23:
                break;
            case 24:
                ret = R.drawable.clear_night_bg;
                break;
            case 25:
                ret = R.drawable.cloud_day_bg;
                break;
            case 26:
                ret = R.drawable.cloudy_night_xml_bg;
                break;
            // Codes outside 0 to 26 keep clear_day_bg.
            default:
                break;
        }

        return ret;
    }
}
