// Stand-in for LeanCloud's AVObject: a row of a class in the in-process store (CloudFunctions).
package com.avos.avoscloud;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;

public class AVObject implements Serializable {
	String className;
	String objectId;
	HashMap<String, Object> data = new HashMap<String, Object>();

	public AVObject(String className) {
		this.className = className;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void put(String key, Object value) {
		data.put(key, CloudFunctions.plain(value));
	}

	public Object get(String key) {
		return data.get(key);
	}

	public String getString(String key) {
		Object v = data.get(key);
		return v == null ? null : v.toString();
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(data.get(key));
	}

	public int getInt(String key) {
		Object v = data.get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public JSONArray getJSONArray(String key) {
		Object v = data.get(key);
		return v instanceof Collection ? new JSONArray((Collection<?>) v) : null;
	}

	public AVObject getAVObject(String key) {
		Object v = data.get(key);
		return v instanceof AVObject ? (AVObject) v : null;
	}

	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	public void saveInBackground(final SaveCallback callback) {
		// Saved at once on the calling thread, and the callback never gets an error, unlike
		// LeanCloud, which saves over the network and can fail.
		CloudFunctions.save(this);
		CloudFunctions.post(() -> callback.done(null));
	}

	@Override
	public String toString() {
		return className + "/" + objectId + data;
	}
}
