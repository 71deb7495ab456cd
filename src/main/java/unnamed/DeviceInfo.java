/*
 * Gathers hardware, OS and locale facts about the device at construction time, all stored as
 * strings. toMap turns them into a field-name-to-value map for sending as request parameters.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo {
	public String model;
	public String manufakturer;
	public String android_version;
	public String sdk_version;
	public String diagonal_inch;
	public String width_inch;
	public String height_inch;
	public String width_pix;
	public String height_pix;
	public String density;
	public String dpi;
	public String ip_address;
	public String language;
	public String android_id;

	/**
	 * Real pixel size is read by the best means the OS level offers. From API 17 it uses
	 * getRealMetrics. On API 14 to 16 it calls the raw size methods by reflection. Below that, or
	 * if reflection fails, it uses the app-usable display size.
	 */
	public DeviceInfo(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();

		int width;
		int height;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayMetrics realMetrics = new DisplayMetrics();
			display.getRealMetrics(realMetrics);
			width = realMetrics.widthPixels;
			height = realMetrics.heightPixels;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				width = (Integer) mGetRawW.invoke(display);
				height = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
				width = display.getWidth();
				height = display.getHeight();
			}
		} else {
			width = display.getWidth();
			height = display.getHeight();
		}

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Worked example: 1080x1920 px at xdpi = ydpi = 480 gives x = 2.25² = 5.0625 and y = 4² =
		// 16. sqrt(21.0625) = 4.589, which rounds to 4.59 inches diagonal.
		double x = 0, y = 0;
		x = Math.pow(width / dm.xdpi, 2);
		y = Math.pow(height / dm.ydpi, 2);
		double screenInches = Math.round((Math.sqrt(x + y) * 100)) / 100.0d;
		// x and y are reused here as width and height in inches, rounded to two decimals: 1080/480
		// gives 2.25.
		x = (Math.round((width * 100.0) / dm.xdpi) / 100.0);
		y = (Math.round((height * 100.0) / dm.ydpi) / 100.0);

		this.model = Build.MODEL;
		this.manufakturer = Build.MANUFACTURER;
		this.android_version = Build.VERSION.RELEASE;
		this.sdk_version = String.valueOf(Build.VERSION.SDK_INT);
		this.diagonal_inch = String.valueOf(screenInches);
		this.width_inch = String.valueOf(x);
		this.height_inch = String.valueOf(y);
		this.width_pix = String.valueOf(width);
		this.height_pix = String.valueOf(height);
		this.density = String.valueOf(density);
		this.dpi = String.valueOf(dm.densityDpi) + " dpi";
		this.ip_address = NetworkUtils.getIpAddress();
		this.language = Locale.getDefault().getLanguage();
		this.android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Reflects over this class's declared fields and casts each to String, which holds because
	 * every declared field is a String. Null or empty values are left out, so keys are the field
	 * names, such as "width_pix", and only fields with data appear.
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<>();
		Class<? extends DeviceInfo> aClass = getClass();

		for (Field field : aClass.getDeclaredFields()) {
			try {
				String o = (String) field.get(this);
				if (o != null && !o.isEmpty()) {
					map.put(field.getName(), o);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
