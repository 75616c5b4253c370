/*
 * Mutable holder for one weather report: groups of string fields for location, units, wind,
 * atmosphere, astronomy and current condition, plus an ordered forecast list. Condition codes are
 * available both as int constants and as an enum carrying the same numbers. clear() blanks every
 * group and empties the list so the object can be refilled. copyFrom() overwrites this object from
 * another, and toString() renders everything for logging.
 */
package com.bravimex.weather3.core.service.yahoo;

import java.util.ArrayList;

public class YahooWeatherInfo {
	
	/**
	 * Each group is created once with its owner; clear and copyFrom change the fields in place
	 * rather than replacing these objects.
	 */
	public Location location = new Location();
    public Units units = new Units();
    public Wind wind = new Wind();
    public Atmosphere atmosphere = new Atmosphere();
    public Astronomy astronomy = new Astronomy();
    public Condition condition = new Condition();
    /**
     * Neither coordinate is touched by clear, copyFrom or toString, so they keep their values
     * across a clear and are not carried over by a copy.
     */
    public String geoLat;
    public String geoLong;

    /**
     * Private so callers go through addForecast, getForecast and getForecastSize; entries keep
     * insertion order.
     */
    private ArrayList<Forecast> listForecast =  new ArrayList<Forecast>();


    /**
     * Condition.code and Forecast.code are strings, so comparing against these needs a parse
     * first, e.g. Integer.parseInt("32") == CODE32_SUNNY.
     */
    public static final int CODE0_TORNADO = 0;
    public static final int CODE1_TROPICAL_STORM = 1;
    public static final int CODE2_HURRICANE = 2;
    public static final int CODE3_SEVERE_THUNDERSTORMS = 3;
    public static final int CODE4_THUNDERSTORMS = 4;
    public static final int CODE5_MIXED_RAIN_SNOW = 5;
    public static final int CODE6_MIXED_RAIN_SLEET = 6;
    public static final int CODE7_MIXED_SNOW_SLEET = 7;
    public static final int CODE8_FREEZING_DRIZZLE = 8;
    public static final int CODE9_DRIZZLE = 9;
    public static final int CODE10_FREEZING_RAIN = 10;
    public static final int CODE11_SHOWERS = 11;
    public static final int CODE12_SHOWERS = 12;
    public static final int CODE13_SNOW_FLURRIES = 13;
    public static final int CODE14_LIGHT_SNOW_SHOWERS = 14;
    public static final int CODE15_BLOWING_SNOW = 15;
    public static final int CODE16_SNOW = 16;
    public static final int CODE17_HAIL = 17;
    public static final int CODE18_SLEET = 18;
    public static final int CODE19_DUST = 19;
    public static final int CODE20_FOGGY = 20;
    public static final int CODE21_HAZE = 21;
    public static final int CODE22_SMOKY = 22;
    public static final int CODE23_BLUSTERY = 23;
    public static final int CODE24_WINDY = 24;
    public static final int CODE25_COLD = 25;
    public static final int CODE26_CLOUDY = 26;
    public static final int CODE27_MOSTLY_CLOUDY_NIGHT = 27;
    public static final int CODE28_MOSTLY_CLOUDY_DAY = 28;
    public static final int CODE29_PARTLY_CLOUDY_NIGHT = 29;
    public static final int CODE30_PARTLY_CLOUDY_DAY = 30;
    public static final int CODE31_CLEAR_NIGHT = 31;
    public static final int CODE32_SUNNY = 32;
    public static final int CODE33_FAIR_NIGHT = 33;
    public static final int CODE34_FAIR_DAY = 34;
    public static final int CODE35_MIXED_RAIN_HAIL = 35;
    public static final int CODE36_HOT = 36;
    public static final int CODE37_ISOLATED_THUNDERSTORMS = 37;
    public static final int CODE38_SCATTERED_THUNDERSTORMS = 38;
    public static final int CODE39_SCATTERED_THUNDERSTORMS = 39;
    public static final int CODE40_SCATTERED_SHOWERS = 40;
    public static final int CODE41_HEAVY_SNOW = 41;
    public static final int CODE42_SCATTERED_SNOW_SHOWERS = 42;
    public static final int CODE43_HEAVY_SNOW = 43;
    public static final int CODE44_PARTLY_CLOUDY = 44;
    public static final int CODE45_THUNDERSHOWERS = 45;
    public static final int CODE46_SNOW_SHOWERS = 46;
    public static final int CODE47_ISOLATED_THUNDERSHOWERS = 47;
    /**
     * The only value outside the 0 to 47 run, so a range check on a parsed code would miss it.
     */
    public static final int CODE3200_NOT_AVAILABLE = 3200;

    /**
     * No lookup method exists, so turning an int into a constant means scanning values() for a
     * matching code, e.g. 44 finds CODE44_PARTLY_CLOUDY.
     */
    public static enum ConditionCodes {

        CODE0_TORNADO(0),
        CODE1_TROPICAL_STORM(1),
        CODE2_HURRICANE(2),
        CODE3_SEVERE_THUNDERSTORMS(3),
        CODE4_THUNDERSTORMS(4),
        CODE5_MIXED_RAIN_SNOW(5),
        CODE6_MIXED_RAIN_SLEET(6),
        CODE7_MIXED_SNOW_SLEET(7),
        CODE8_FREEZING_DRIZZLE(8),
        CODE9_DRIZZLE(9),
        CODE10_FREEZING_RAIN(10),
        CODE11_SHOWERS(11),
        CODE12_SHOWERS(12),
        CODE13_SNOW_FLURRIES(13),
        CODE14_LIGHT_SNOW_SHOWERS(14),
        CODE15_BLOWING_SNOW(15),
        CODE16_SNOW(16),
        CODE17_HAIL(17),
        CODE18_SLEET(18),
        CODE19_DUST(19),
        CODE20_FOGGY(20),
        CODE21_HAZE(21),
        CODE22_SMOKY(22),
        CODE23_BLUSTERY(23),
        CODE24_WINDY(24),
        CODE25_COLD(25),
        CODE26_CLOUDY(26),
        CODE27_MOSTLY_CLOUDY_NIGHT(27),
        CODE28_MOSTLY_CLOUDY_DAY(28),
        CODE29_PARTLY_CLOUDY_NIGHT(29),
        CODE30_PARTLY_CLOUDY_DAY(30),
        CODE31_CLEAR_NIGHT(31),
        CODE32_SUNNY(32),
        CODE33_FAIR_NIGHT(33),
        CODE34_FAIR_DAY(34),
        CODE35_MIXED_RAIN_HAIL(35),
        CODE36_HOT(36),
        CODE37_ISOLATED_THUNDERSTORMS(37),
        CODE38_SCATTERED_THUNDERSTORMS(38),
        CODE39_SCATTERED_THUNDERSTORMS(39),
        CODE40_SCATTERED_SHOWERS(40),
        CODE41_HEAVY_SNOW(41),
        CODE42_SCATTERED_SNOW_SHOWERS(42),
        CODE43_HEAVY_SNOW(43),
        CODE44_PARTLY_CLOUDY(44),
        CODE45_THUNDERSHOWERS(45),
        CODE46_SNOW_SHOWERS(46),
        CODE47_ISOLATED_THUNDERSHOWERS(47),
        CODE3200_NOT_AVAILABLE(3200);

        /**
         * Package-private and not final, so code in this package can read or reassign it.
         */
        int code;
        private ConditionCodes(int code) {

            this.code = code;
        }
    }

    /**
     * This and the other groups below are inner classes, so each instance needs an enclosing
     * YahooWeatherInfo and cannot be built on its own.
     */
    public class Units {
        public String temperature;
        public String distance;
        public String pressure;
        public String speed;

    }

    public class Wind
    {
        public String chill;
        public String direction;
        public String speed;

    }

    public class Atmosphere
    {
        public String humidity;
        public String visibility;
        public String pressure;
        public String rising;

    }

    public class Astronomy
    {
        public String sunrise;
        public String sunset;

    }

    public class Location
    {
        public String city;
        public String country;
        public String region;

    }

    public class Condition
    {

        public String code;
        public String date;
        public String temp;
        public String text;

    }

    /**
     * Static nested, unlike the groups above, so a Forecast can be built standalone and passed to
     * addForecast.
     */
    public static class Forecast {
        public String code;
        public String date;
        public String day;
        public String high;
        public String low;
        public String text;

    }

    /**
     * String fields stay null until assigned or cleared, so toString on a fresh object prints
     * "null" for each.
     */
    public YahooWeatherInfo() {
    }

    /**
     * Sets strings to empty rather than null, so callers that concatenate or compare them see ""
     * after a clear.
     */
    public void clear() {

        location.city = "";
        location.country = "";
        location.region = "";
        units.distance = "";
        units.pressure = "";
        units.speed = "";
        units.temperature = "";
        wind.chill = "";
        wind.direction = "";
        wind.speed = "";
        atmosphere.humidity = "";
        atmosphere.pressure = "";
        atmosphere.rising = "";
        atmosphere.visibility = "";
        astronomy.sunrise = "";
        astronomy.sunset = "";
        condition.code = "";
        condition.date = "";
        condition.temp = "";
        condition.text = "";

        // Only the list is emptied; Forecast objects still held elsewhere are unchanged.
        listForecast.clear();
    }
    
    public void addForecast(Forecast forecast) {
        // Stores the reference, not a copy; toString reads fields from every entry, so each added
        // forecast has to be non-null.
        listForecast.add(forecast);
    }

    public Forecast getForecast(int index) {
        // Throws IndexOutOfBoundsException unless 0 <= index < getForecastSize().
        return listForecast.get(index);
    }

    public int getForecastSize() {
        return listForecast.size();
    }

    public void copyFrom(YahooWeatherInfo from) {
        // Strings are immutable, so sharing them with the source is enough for the scalar fields.
        location.city = from.location.city;
        location.country = from.location.country;
        location.region = from.location.region;
        units.distance = from.units.distance;
        units.pressure = from.units.pressure;
        units.speed = from.units.speed;
        units.temperature = from.units.temperature;
        wind.chill = from.wind.chill;
        wind.direction = from.wind.direction;
        wind.speed = from.wind.speed;
        atmosphere.humidity = from.atmosphere.humidity;
        atmosphere.pressure = from.atmosphere.pressure;
        atmosphere.rising = from.atmosphere.rising;
        atmosphere.visibility = from.atmosphere.visibility;
        astronomy.sunrise = from.astronomy.sunrise;
        astronomy.sunset = from.astronomy.sunset;
        condition.code = from.condition.code;
        condition.date = from.condition.date;
        condition.temp = from.condition.temp;
        condition.text = from.condition.text;

        // Emptied first so the result matches the source list instead of appending to old entries.
        listForecast.clear();
        int size = from.getForecastSize();
        for (int i = 0; i < size; i++) {
            // Inserting at i when the list already has i entries is an append, and it stores the
            // same Forecast objects, so later edits to one show through both owners.
            listForecast.add(i, from.getForecast(i));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Each group renders as "[name]: key = value" pairs; the extra "; " before some commas
        // appears in the output as written.
        sb.append("[location]: city = " + location.city + ", country = " + location.country
                + "; " + ", region = " + location.region + "; ");
        sb.append("[units]: distance = " + units.distance + ", pressure = " + units.pressure
                + "; " + ", speed = " + units.speed + "; " + ", temperature = "
                + units.temperature + "; ");
        sb.append("[wind]: chill = " + wind.chill + ", direction = " + wind.direction + "; "
                + ", speed = " + wind.speed + "; ");
        sb.append("[atmosphere]: humidity = " + atmosphere.humidity + ", pressure = "
                + atmosphere.pressure + "; " + ", rising = " + atmosphere.rising + "; "
                + ", visibility = " + atmosphere.visibility + "; ");
        sb.append("[astronomy]: sunrise = " + astronomy.sunrise + ", sunset = "
                + astronomy.sunset + "; ");
        sb.append("[condition]: code = " + condition.code + ", date = " + condition.date + "; "
                + ", temp = " + condition.temp + "; " + ", text = " + condition.text + "; ");

        // Forecast indexes in the output start at 0, matching getForecast.
        int i = 0;
        for (Forecast forecast : listForecast) {
            String title = "[forecast " + (i++) + " ] ";
            sb.append(title + "code = " + forecast.code + ", date = " + forecast.date + "; "
                    + ", day = " + forecast.day + "; " + ", high = " + forecast.high + "; "
                    + ", low = " + forecast.low + "; " + ", text = " + forecast.text + "; ");
        }

        return sb.toString();
    }
    

}
