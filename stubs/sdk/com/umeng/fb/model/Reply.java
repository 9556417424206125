// Stand-in for the Umeng feedback SDK's Reply: one message of a conversation.
package com.umeng.fb.model;

public class Reply {
	public final String content;

	public Reply(String content) {
		this.content = content;
	}
}
