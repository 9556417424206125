/*
 * Feedback screen tied to one feedback conversation. onCreate looks up that conversation by the id
 * passed as conversation_id and lists its replies through a plain string adapter. btn_send appends
 * the typed text as a user reply and then rebuilds the list from the conversation. The
 * conversation holds the replies; the adapter only mirrors them.
 */
package com.fenvivex.hhbus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * 意见反馈：写下意见发送到 conversation_id 指定的会话，列出已发送的内容
 */
public class ConversationDetailActivity extends BaseActivity {

	private Conversation mConversation;
	private ArrayAdapter<String> mReplyAdapter;
	private EditText mSendContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		mConversation = new FeedbackAgent(this).getConversationById(getIntent()
				.getStringExtra("conversation_id"));
		mSendContent = (EditText) findViewById(R.id.umeng_fb_send_content);
		mReplyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.umeng_fb_reply_list)).setAdapter(mReplyAdapter);
		showReplies();
	}

	/**
	 * Clears the adapter and refills it from the conversation's reply list, adding each reply's
	 * content in list order.
	 */
	private void showReplies() {
		mReplyAdapter.clear();
		for (Reply reply : mConversation.getReplyList()) {
			mReplyAdapter.add(reply.content);
		}
	}

	public void btn_send(View v) {
		// The text is trimmed first, so whitespace-only input counts as empty and is refused with
		// a toast.
		String content = mSendContent.getText().toString().trim();
		if ("".equals(content)) {
			showCustomToast("反馈内容不能为空哦！");
		} else {
			mConversation.addUserReply(content);
			// The input box is cleared only after the reply has been added.
			mSendContent.setText("");
			showReplies();
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	public void btn_back(View v) {
		finish();
	}
}
