/*
 * Maps case-insensitive names to fragment classes in one static map. put records a class under the
 * lowercased name, replacing any earlier one, and create builds a fresh instance through its
 * no-argument constructor on each call.
 */
package com.selvirel.carmayor.service;

import com.selvirel.carmayor.view.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {

    public static String Perfect_Fragment = "Perfect_Fragment";
    public static String Main_Fragment = "Main_Fragment";

    private static Map<String, Class<? extends BaseFragment>> mClass = new HashMap<String, Class<? extends BaseFragment>>();

    public static void put(String name, Class<? extends BaseFragment> clazz) {
        mClass.put(name.toLowerCase(), clazz);
    }

    public static BaseFragment create(String name) {
        if (mClass.containsKey(name.toLowerCase())) {
            try {
                return mClass.get(name.toLowerCase()).newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Unknown names and failed construction both return null, so callers must check the
        // result.
        return null;
    }
}
