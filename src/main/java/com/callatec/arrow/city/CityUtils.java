package com.callatec.arrow.city;

import android.content.Context;
import android.os.Handler;

import com.callatec.arrow.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the areas from res/raw/city, one "code name" per line, and sends the provinces (what 1),
 * the cities of a province (what 2) or the districts of a city (what 3) to the handler as an
 * ArrayList of MyRegion. A code ending in 0000 is a province, in 00 a city of the province with
 * the same first two digits, any other a district of the city with the same first four digits.
 */
public class CityUtils {
	private Handler handler;
	private ArrayList<MyRegion> all = new ArrayList<MyRegion>();

	public CityUtils(Context context, Handler handler) {
		this.handler = handler;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split(" ", 2);
				if (parts.length == 2) {
					all.add(new MyRegion(parts[0], parts[1]));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initProvince() {
		ArrayList<MyRegion> list = new ArrayList<MyRegion>();
		for (MyRegion r : all) {
			if (r.getId().endsWith("0000")) {
				list.add(r);
			}
		}
		handler.obtainMessage(1, list).sendToTarget();
	}

	public void initCities(String provinceCode) {
		ArrayList<MyRegion> list = new ArrayList<MyRegion>();
		for (MyRegion r : all) {
			String id = r.getId();
			if (id.startsWith(provinceCode.substring(0, 2)) && id.endsWith("00") && !id.endsWith("0000")) {
				list.add(r);
			}
		}
		handler.obtainMessage(2, list).sendToTarget();
	}

	public void initDistricts(String cityCode) {
		ArrayList<MyRegion> list = new ArrayList<MyRegion>();
		for (MyRegion r : all) {
			String id = r.getId();
			if (id.startsWith(cityCode.substring(0, 4)) && !id.endsWith("00")) {
				list.add(r);
			}
		}
		handler.obtainMessage(3, list).sendToTarget();
	}
}
