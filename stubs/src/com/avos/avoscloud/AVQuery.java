// Stand-in for LeanCloud's AVQuery: equality filters and one ordering over a class of the in-process store (CloudFunctions).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {
	private String className;
	private LinkedHashMap<String, Object> where = new LinkedHashMap<String, Object>();
	private String order;
	private boolean descending;

	public AVQuery(String className) {
		this.className = className;
	}

	public AVQuery<T> whereEqualTo(String key, Object value) {
		where.put(key, value);
		return this;
	}

	public AVQuery<T> orderByAscending(String key) {
		order = key;
		descending = false;
		return this;
	}

	public AVQuery<T> orderByDescending(String key) {
		order = key;
		descending = true;
		return this;
	}

	@SuppressWarnings("unchecked")
	private List<T> find() {
		// No row limit applies, whereas LeanCloud returns at most 100 rows when no limit is set.
		List<T> found = new ArrayList<T>();
		for (AVObject o : CloudFunctions.table(className)) {
			boolean match = true;
			for (Map.Entry<String, Object> w : where.entrySet()) {
				Object v = w.getKey().equals("objectId") ? o.objectId : o.data.get(w.getKey());
				match &= CloudFunctions.same(v, w.getValue());
			}
			if (match) {
				found.add((T) o);
			}
		}
		if (order != null) {
			CloudFunctions.sort(found, order, descending);
		}
		return found;
	}

	public void findInBackground(final FindCallback<T> callback) {
		// Runs on the calling thread; only the callback is posted, unlike LeanCloud's background
		// query.
		final List<T> found = find();
		CloudFunctions.post(() -> callback.done(found, null));
	}

	public void getInBackground(String objectId, final GetCallback<T> callback) {
		whereEqualTo("objectId", objectId);
		List<T> found = find();
		final T o = found.isEmpty() ? null : found.get(0);
		final AVException e = o == null ? new AVException("对象不存在") : null;
		CloudFunctions.post(() -> callback.done(o, e));
	}

	public void deleteAllInBackground(final DeleteCallback callback) {
		CloudFunctions.table(className).removeAll(find());
		CloudFunctions.save(null);
		CloudFunctions.post(() -> callback.done(null));
	}

	@Override
	public String toString() {
		return "AVQuery " + className + " " + where + (order == null ? "" : " order " + (descending ? "-" : "") + order);
	}
}
