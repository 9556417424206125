// Stand-in for the Baidu search SDK's PoiCitySearchOption: city, keyword and page (first page is 1).
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	String city;
	String keyword = "";
	int pageNum = 1;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
