/*
 * City record whose constructors chain from fewest to most arguments, filling a missing id or
 * mFirst with an empty string. The no-argument form leaves every string null and both coordinates
 * 0.
 */
package com.selvirel.carmayor.city;

public class City {
    public City(String name, String pinyin) {
        this("", name, pinyin);
    }

    public City(String id, String name, String pinyin) {
        this(id, name, pinyin, "");
    }

    public City(String id, String name, String pinyin, String first) {
        this.mID = id;
        this.mName = name;
        this.mPinyin = pinyin;
        this.mFirst = first;
    }

    public City() {

    }

    public String mID;
    public String mName;
    public String mPinyin;
    public String mFirst;

    public double mLatitude;
    public double mLongitude;
}
