/*
 * Computes the great-circle distance from the position saved in the "user_info" preferences to a
 * given coordinate pair using the haversine formula. It then renders that distance as a metre or
 * kilometre string, and a missing saved position reads as 0,0.
 */
package com.selvirel.carmayor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvirel.carmayor.App;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CaculateUtil {
	private static float earthRadius = (float) 6378137.0;

	public static String calculateInstance(String longtitude, String latitude) {
		SharedPreferences preferences = App.getInstance()
				.getSharedPreferences("user_info",
						Context.MODE_PRIVATE);
		// Latitudes become radians here, while longitudes stay in degrees until their difference
		// is converted inside the formula.
		float my_Latitude = (float) (preferences.getFloat("MyLatitude", 0) * Math.PI / 180.0);
		float my_Longitude = preferences.getFloat("MyLongitude", 0);
		
	
		float Latitude = (float) (Float.parseFloat(latitude) * Math.PI / 180.0);  //纬度
		float Longtitude = Float.parseFloat(longtitude);   //经度

		double c = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((Latitude - my_Latitude) / 2), 2) 
				+ Math.cos(my_Latitude) * Math.cos(Latitude) 
				* Math.pow(Math.sin(((Longtitude - my_Longitude) * Math.PI / 180.0) / 2), 2)));
		double instance = c * earthRadius;
		// Locale.US keeps '.' as the decimal separator so that Float.parseFloat in getFormatSize
		// can read this text back.
		String radius = new DecimalFormat("###.0000", new DecimalFormatSymbols(Locale.US)).format(instance);
	
		return getFormatSize(radius);
	}

	private static String getFormatSize(String radius) { // 将距离转换成正确的String;
		String filesizeString = null;
		float parseFloat = Float.parseFloat(radius);
		// For example, 856.3 gives "856.30m", while 1500.1234 takes the else branch and 1.5001234
		// formats as "1.50km".
		if (parseFloat < 1000) {
			String string = Float.toString(parseFloat);
			BigDecimal bigDecimal = new BigDecimal(string);
			String df = new DecimalFormat("##0.00").format(bigDecimal);
			filesizeString = df + "m";

		} else {
			float f = parseFloat / 1000;
			String string = Float.toString(f);
			BigDecimal b = new BigDecimal(string);
			String df = new DecimalFormat("###,##0.00").format(b);
			filesizeString = df + "km";
		}
		
		return filesizeString;
	}
}
