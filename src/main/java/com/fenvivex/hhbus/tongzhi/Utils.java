/*
 * Splits comma-separated text into trimmed tags and drops blank entries: " a, ,b" gives [a, b].
 */
package com.fenvivex.hhbus.tongzhi;

import java.util.ArrayList;
import java.util.List;

public class Utils {

	/** 把逗号分隔的文字拆成推送标签，去掉空白和空项 */
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		for (String tag : originalText.split(",")) {
			if (!tag.trim().isEmpty()) {
				tags.add(tag.trim());
			}
		}
		return tags;
	}
}
