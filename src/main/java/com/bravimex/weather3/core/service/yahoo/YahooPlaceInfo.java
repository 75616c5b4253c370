/*
 * Holds one place record filled in by YahooParser's place parser. It has top-level strings for the
 * identifier, name and coordinates, plus inner-class groups for the place type, country, three
 * admin levels and two localities. The parser reuses one instance, calling clear() at each place
 * start and copyFrom() into a new instance at each place end, so these two methods must cover the
 * same fields. toString() feeds the parser's log output.
 */
package com.bravimex.weather3.core.service.yahoo;

/**
 * Place information parsed from a Yahoo place response.
 */
public class YahooPlaceInfo {

    public String woeid;

    /**
     * The inner classes are non-static, so each group object belongs to its enclosing place and is
     * created with it in the field initializers below.
     */
    public class PlaceTypeName {
        public String code;
        public String name;
    }
    public PlaceTypeName placeTypeName = new PlaceTypeName();


    public String name;

    public class Country {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }
    public Country country = new Country();

    public class Admin1 {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }
    public Admin1 admin1 = new Admin1();

    public class Admin2 {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }
    public Admin2 admin2 = new Admin2();

    public class Admin3 {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }
    public Admin3 admin3 = new Admin3();

    /**
     * The locality groups have no code field, so the parser, clear() and copyFrom() set no code
     * for them.
     */
    public class Locality1 {
        public String woeid;
        public String type;
        public String name;

    }
    public Locality1 locality1 = new Locality1();

    public class Locality2 {
        public String woeid;
        public String type;
        public String name;
    }
    public Locality2 locality2 = new Locality2();

    /**
     * Unlike the other strings, these two start as empty strings rather than null, so an instance
     * that was never cleared has "" here and null elsewhere.
     */
    public String latitude = new String();
    public String longitude = new String();

    /**
     * Sets every string field, nested ones included, to "", giving each new place record a blank
     * start; the group objects themselves are kept.
     */
    public void clear() {
        woeid = "";
        
        // placeTypeName
        placeTypeName.name = "";
        placeTypeName.code = "";
        
        name = "";
        
        // country
        country.code = ""; 
        country.woeid = "";
        country.type = "";
        country.name = "";
        
        // admin1
        admin1.code = "";
        admin1.woeid = "";
        admin1.type = "";
        admin1.name = "";
        
        // admin2
        admin2.code = "";
        admin2.woeid = "";
        admin2.type = "";
        admin2.name = "";
        
        // admin3
        admin3.code = "";
        admin3.woeid = "";
        admin3.type = "";
        admin3.name = "";
        
        // locality1
        locality1.woeid = "";
        locality1.type = "";
        locality1.name = "";
        
        // locality2
        locality2.woeid = "";
        locality2.type = "";
        locality2.name = "";
        
        latitude = "";
        longitude = "";
        
    }

    /**
     * Copies field by field into this instance's own group objects instead of sharing the other's,
     * so a later clear() on the other only reassigns its fields and leaves this copy's values
     * unchanged.
     */
    public void copyFrom(YahooPlaceInfo other) {
        woeid = other.woeid;
        
        placeTypeName.name = other.placeTypeName.name;
        placeTypeName.code = other.placeTypeName.code;
        
        name = other.name;
        
        // country
        country.code = other.country.code;
        country.woeid = other.country.woeid;
        country.type = other.country.type;
        country.name = other.country.name;
        
        // admin1
        admin1.code = other.admin1.code;
        admin1.woeid = other.admin1.woeid;
        admin1.type = other.admin1.type;
        admin1.name = other.admin1.name;
        
        // admin2
        admin2.code = other.admin2.code;
        admin2.woeid = other.admin2.woeid;
        admin2.type = other.admin2.type;
        admin2.name = other.admin2.name;

        // admin3
        admin3.code = other.admin3.code;
        admin3.woeid = other.admin3.woeid;
        admin3.type = other.admin3.type;
        admin3.name = other.admin3.name;
        
        // locality1
        locality1.woeid = other.locality1.woeid;
        locality1.type = other.locality1.type;
        locality1.name = other.locality1.name;
        
        // locality2
        locality2.woeid = other.locality2.woeid;
        locality2.type = other.locality2.type;
        locality2.name = other.locality2.name;
        
        // geolong
        latitude = other.latitude;
        longitude = other.longitude;
    }

    @Override
    public String toString() {
        // Builds one line from the identifier, the name and each group; latitude and longitude are
        // not part of it.
        String outStr = "";
        outStr = "woeid = " + woeid + "; ";
        outStr += ("name = " + name + "; ");
        
        outStr += ("[placeTypeName]: " + "name = " + placeTypeName.name 
                + ", code = " + placeTypeName.code + "; ");
        
        outStr += ("[country]: " + "name = " + country.name + ", code = " + country.code 
                + ", woeid = " + country.woeid + ", type = " + country.type + "; ");
        
        outStr += ("[admin1]: " + "name = " + admin1.name + ", code = " + admin1.code 
                + ", woeid = " + admin1.woeid + ", type = " + admin1.type + "; ");
        
        outStr += ("[admin2]: " + "name = " + admin2.name + ", code = " + admin2.code 
                + ", woeid = " + admin2.woeid + ", type = " + admin2.type + "; ");
        
        outStr += ("[admin3]: " + "name = " + admin3.name + ", code = " + admin3.code 
                + ", woeid = " + admin3.woeid + ", type = " + admin3.type + "; ");
        
        outStr += ("[locality1]: " + "name = " + locality1.name + ", woeid = " + locality1.woeid 
                + ", type = " + locality1.type + "; ");
        
        outStr += ("[locality2]: " + "name = " + locality2.name + ", woeid = " + locality2.woeid 
                + ", type = " + locality2.type + "; ");
        
        return outStr;
    }
};
