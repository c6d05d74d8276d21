/*
 * Imports saved parcel records from a fixed file on external storage into the express list.
 * readLocalInfo reads the whole file into one string, drops its first two characters and passes
 * the rest to parseCollects. parseCollects turns each entry of the allCollects array into an
 * ExpressItem, adds it to ExpressManager and stores it in ExpressDatabase. The result is 0 on
 * success, 1 when the file is absent and 2 on a read or JSON error. The single instance is created
 * lazily without synchronization.
 */
package com.dalvelix.express.common.util;

import android.os.Environment;

import com.dalvelix.express.App;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.c.ExpressDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalInfoReader {

	private static LocalInfoReader instance;
	private final String path = "/com.dalvelix.express/localInfo.bd";

	public static LocalInfoReader getInstance() {
		if (instance == null) {
			instance = new LocalInfoReader();
		}
		return instance;
	}

	public int readLocalInfo() {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		FileInputStream fis = null;

		// Stays 2 for an IOException; only the FileNotFoundException branch changes it to 1.
		int code = 2;
		try {
			File sd = Environment.getExternalStorageDirectory();
			File file = new File(sd, path);

			fis = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(fis));

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			fis.close();
			// Skips the first two characters. Math.min prevents an exception on a file shorter
			// than two characters; such a file leaves an empty string, which then fails JSON
			// parsing and returns 2.
			CharSequence cs = sb.subSequence(Math.min(2, sb.length()), sb.length());
			App.logDebug(cs.toString());

			return parseCollects(cs.toString());
		} catch (FileNotFoundException e) {
			code = 1;
			App.logDebug("没有发现保存的数据");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return code;
	}

	private int parseCollects(String cstr) {
		try {
			JSONObject jobj = new JSONObject(cstr);
			JSONArray collects = jobj.getJSONArray("allCollects");

			for (int index = 0; index < collects.length(); index++) {
				JSONObject item = collects.getJSONObject(index);
				JSONObject pitem = new JSONObject();
				String key = item.getString("company") + item.getString("orderNum");
				// Entries whose company plus order number is already known are skipped, so
				// importing the same file twice adds no duplicates; company "x" with order "123"
				// gives key "x123".
				if (ExpressManager.getInstance().findByKey(key) == null) {
					pitem.put("ischeck", item.getBoolean("isCheck") ? "1" : "0");
					pitem.put("nu", item.getString("orderNum"));
					pitem.put("com", item.getString("company"));
					pitem.put("message", "ok");
					pitem.put("status", AppConstants.RESULT_OK);
					JSONArray arr = new JSONArray();
					JSONObject jo = new JSONObject();
					// Appends ":30" to the stored time text to build the item's single tracking
					// step.
					jo.put("time", item.getString("time") + ":30");
					jo.put("context", item.getString("context"));
					arr.put(jo);
					pitem.put("data", arr);

					long curTime = App.getInstance().getCurrentTime();
					// Each entry is placed one MILLIS_PER_SECOND earlier than the previous one:
					// entry 0 gets now and entry 2 gets now minus two seconds, so the file order
					// is kept in time order.
					curTime += -index * AppConstants.MILLIS_PER_SECOND;
					long timestamp = item.has("lastTime") ? item.getLong("lastTime") : curTime;
					// A saved lastTime is capped at this slot, so no imported item is dated after
					// the current time.
					if (timestamp > curTime) {
						timestamp = curTime;
					}
					ExpressItem obj = ExpressItem.fromJson(pitem, timestamp);
					obj.setNote(item.getString("note"));
					ExpressManager.getInstance().addItem(obj);
					ExpressManager.getInstance().dirty = true;
					ExpressDatabase.getInstance().storeOrder(obj, true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 2;
		}
		return 0;
	}
}
