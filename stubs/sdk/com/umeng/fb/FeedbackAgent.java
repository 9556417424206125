// Stand-in for the Umeng feedback SDK's FeedbackAgent: conversations live in memory, keyed by id;
// the default conversation's id is made once and kept in the app's SharedPreferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FeedbackAgent {
	private static final String PREFS = "umeng_fb_standin";
	private static final String DEFAULT_ID_KEY = "default_conversation_id";
	private static final Map<String, Conversation> conversations = new HashMap<>();

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(DEFAULT_ID_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(DEFAULT_ID_KEY, id).apply();
		}
		return getConversationById(id);
	}

	public Conversation getConversationById(String id) {
		return conversations.computeIfAbsent(id, Conversation::new);
	}
}
