// Stand-in for the Umeng feedback SDK's Conversation: the user's replies, kept in memory; nothing is sent.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final String id;
	private final List<Reply> replies = new ArrayList<>();

	public Conversation(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void addUserReply(String text) {
		replies.add(new Reply(text));
	}

	public List<Reply> getReplyList() {
		return replies;
	}
}
