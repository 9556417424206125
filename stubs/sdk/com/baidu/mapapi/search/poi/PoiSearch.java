// Stand-in for the Baidu search SDK's PoiSearch: no search service; looks places up in the
// classpath file baidu-places.txt (tab-separated: city, name, address, latitude, longitude) and
// posts one page of matches to the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static final int PAGE_SIZE = 10;
	private static final List<PoiInfo> PLACES = new ArrayList<>();
	static {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				PoiSearch.class.getResourceAsStream("/baidu-places.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; ) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] f = line.split("\t");
				PoiInfo p = new PoiInfo();
				p.city = f[0];
				p.name = f[1];
				p.address = f[2];
				p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
				PLACES.add(p);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	// results not yet delivered are dropped
	public void destroy() {
		listener = null;
	}

	public void searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> matches = new ArrayList<>();
		for (PoiInfo p : PLACES)
			if (p.city.equals(option.city) && (p.name.contains(option.keyword) || p.address.contains(option.keyword)))
				matches.add(p);
		int from = Math.min(Math.max(option.pageNum - 1, 0) * PAGE_SIZE, matches.size());
		List<PoiInfo> page = new ArrayList<>(matches.subList(from, Math.min(from + PAGE_SIZE, matches.size())));
		PoiResult result = new PoiResult(page.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, page);
		handler.post(() -> {
			if (listener != null)
				listener.onGetPoiResult(result);
		});
	}
}
