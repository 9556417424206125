/*
 * Robolectric tests for the settings screen, its feedback and about screens, and the personal
 * centre. A local API server is started before each test. settings() builds a fresh bus_shezhi on
 * every call, so a second call reads state saved by the first. The tests check the push switch,
 * the feedback conversation, the version shown, logout, a logged-out token being refused, and
 * which screens each button starts.
 */
package com.fenvivex.hhbus.activity;

import static com.fenvivex.hhbus.AppHarness.*;
import static com.fenvivex.hhbus.activity.LoginActivityTest.pref;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The Robolectric application for the current test, used to write preferences and to build
	 * feedback and push objects.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server();
	}

	private static bus_shezhi settings() {
		return Robolectric.buildActivity(bus_shezhi.class).setup().get();
	}

	private static String started(Activity activity) {
		// Robolectric removes the intent it returns from its queue, so repeated calls see
		// successive starts.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The switch state is checked in three places at once: the saved TUISONG string, the resource
	 * the switch image was created from, and the four quiet-hour values PushManager reports.
	 */
	private static void assertSwitch(bus_shezhi settings, String pref, int image, int... quietHours) {
		assertEquals(pref, pref(PreferenceConstants.TUISONG));
		ImageView view = (ImageView) settings.findViewById(R.id.tixing_close);
		assertEquals(image, shadowOf(view.getDrawable()).getCreatedFromResId());
		assertArrayEquals(quietHours, PushManager.getNoDisturbMode());
	}

	@Test
	public void pushSwitchTogglesQuietHoursAndIsRemembered() {
		// The quiet hours are set to 9s before the screen opens, so the 0, 0, 0, 0 seen afterwards
		// shows the screen applied the saved on state itself.
		PushManager.setNoDisturbMode(app, 9, 9, 9, 9);
		bus_shezhi settings = settings();
		assertSwitch(settings, "true", R.drawable.anniu, 0, 0, 0, 0);
		settings.findViewById(R.id.tixing_close).performClick();
		// Switched off, the quiet hours become 0, 0, 23, 59, a window that spans the whole day.
		assertSwitch(settings, "false", R.drawable.anniu1, 0, 0, 23, 59);
		settings.findViewById(R.id.tixing_close).performClick();
		assertSwitch(settings, "true", R.drawable.anniu, 0, 0, 0, 0);
		settings.findViewById(R.id.tixing_close).performClick();
		// After a third click turns the switch off, the quiet hours are scrambled again and a new
		// screen is built, so the off state must come back from the saved "false".
		PushManager.setNoDisturbMode(app, 9, 9, 9, 9);
		assertSwitch(settings(), "false", R.drawable.anniu1, 0, 0, 23, 59);
	}

	@Test
	public void feedbackOpensTheDefaultConversation() {
		bus_shezhi settings = settings();
		settings.findViewById(R.id.bu_msg).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(ConversationDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The conversation handed on must be the feedback agent's default conversation.
		assertEquals(new FeedbackAgent(app).getDefaultConversation().getId(), intent.getStringExtra("conversation_id"));
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndListsWhatWasSent() {
		Conversation conversation = new FeedbackAgent(app).getDefaultConversation();
		Intent intent = new Intent(app, ConversationDetailActivity.class).putExtra("conversation_id", conversation.getId());
		ConversationDetailActivity feedback = Robolectric.buildActivity(ConversationDetailActivity.class, intent).setup().get();
		// Text made only of spaces counts as empty: the send is refused and the conversation stays
		// empty.
		type(feedback, R.id.umeng_fb_send_content, "  ");
		feedback.findViewById(R.id.umeng_fb_send_btn).performClick();
		assertEquals("反馈内容不能为空哦！", toast());
		assertTrue(conversation.getReplyList().isEmpty());
		type(feedback, R.id.umeng_fb_send_content, "班车晚点了");
		// A real message becomes the only list row, is stored in the conversation as its only
		// reply, and the input is cleared.
		feedback.findViewById(R.id.umeng_fb_send_btn).performClick();
		ListView list = (ListView) feedback.findViewById(R.id.umeng_fb_reply_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("班车晚点了", list.getAdapter().getItem(0));
		assertEquals(1, conversation.getReplyList().size());
		assertEquals("班车晚点了", conversation.getReplyList().get(0).content);
		assertEquals("", text(feedback, R.id.umeng_fb_send_content));
	}

	@Test
	public void aboutShowsTheVersion() {
		bus_shezhi settings = settings();
		settings.findViewById(R.id.set_about_version).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(guanyuActivity.class.getName(), intent.getComponent().getClassName());
		guanyuActivity about = Robolectric.buildActivity(guanyuActivity.class, intent).setup().get();
		assertEquals("1.0", text(about, R.id.tv_banben));
	}

	@Test
	public void logoutClearsTheUserAndOpensLoginAndADeadTokenIsRefused() throws Exception {
		// A line and a real name are saved on top of the signed-in user, so the loop below can
		// show that logout clears them too.
		signIn("13720000001");
		PreferenceUtils.setPrefString(app, PreferenceConstants.LINEID, "1003");
		PreferenceUtils.setPrefString(app, PreferenceConstants.REALNAME, "李雷");
		bus_shezhi settings = settings();
		settings.findViewById(R.id.btExit).performClick();
		untilToast("退出成功");
		for (String key : new String[] { PreferenceConstants.UID, PreferenceConstants.MOBILE, PreferenceConstants.LINEID,
				PreferenceConstants.REALNAME })
			assertEquals(key, "", pref(key));
		assertEquals(LoginActivity.class.getName(), started(settings));
		assertTrue(settings.isFinishing());
		// The started-activity queue is cleared, so the null check on the second screen cannot
		// pick up the login start from the first.
		shadowOf(settings).clearNextStartedActivities();
		bus_shezhi again = settings();
		again.findViewById(R.id.btExit).performClick();
		// The second logout uses a token the server has already logged out. It is refused, and the
		// screen neither starts login nor finishes.
		untilToast("登录已失效");
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void backButtonOpensThePersonalCentre() {
		bus_shezhi settings = settings();
		settings.findViewById(R.id.title_btn_left).performClick();
		assertEquals(UserSetting.class.getName(), started(settings));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void personalCentreShowsPhoneAndLineAndOpensItsScreens() {
		PreferenceUtils.setPrefString(app, PreferenceConstants.MOBILE, "13720000002");
		PreferenceUtils.setPrefString(app, PreferenceConstants.LINENAME, "园区1号线");
		UserSetting centre = Robolectric.buildActivity(UserSetting.class).setup().get();
		assertEquals("13720000002", text(centre, R.id.myphone));
		assertEquals("园区1号线", text(centre, R.id.my_line));
		// The line and password buttons start their screens and leave the personal centre open;
		// only the settings button finishes it.
		centre.findViewById(R.id.user_manager_mid1).performClick();
		assertEquals(shoudongcar.class.getName(), started(centre));
		centre.findViewById(R.id.user_manager_mid3).performClick();
		assertEquals(changepassActivity.class.getName(), started(centre));
		assertFalse(centre.isFinishing());
		centre.findViewById(R.id.user_manager_mid).performClick();
		assertEquals(bus_shezhi.class.getName(), started(centre));
		assertTrue(centre.isFinishing());
	}
}
