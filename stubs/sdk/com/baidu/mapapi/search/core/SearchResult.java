// Stand-in for the Baidu search SDK's SearchResult: base of the results, carrying the error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR }

	public ERRORNO error;
}
