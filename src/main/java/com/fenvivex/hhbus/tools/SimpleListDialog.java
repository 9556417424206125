/*
 * Declares only a callback that reports the position of a clicked entry.
 */
package com.fenvivex.hhbus.tools;

/**
 * 列表对话框；代码里只用到它的条目点击回调
 */
public class SimpleListDialog {

	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}
}
