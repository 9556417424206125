/*
 * Tests the screens that choose a city: the picker chengshiActivity, the discover tab
 * FaxianActivity, the opened-cities grid cityActivity, and the custom line tab DingzhiActivity
 * with its place search. The located city is set through the baidu.location.city system property,
 * which tearDown clears. Results are checked through saved preferences, toasts, the texts of
 * screens left open, and the broadcasts the app sent, filtered by action.
 */
package com.fenvivex.hhbus.activity;

import static com.fenvivex.hhbus.AppHarness.*;
import static com.fenvivex.hhbus.activity.LoginActivityTest.pref;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.refresh.ZrcListView;
import com.fenvivex.hhbus.tongzhi.tongzhi_main;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityScreensTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location.city");
	}

	private static void setPref(String key, String value) {
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), key, value);
	}

	private static Intent last(List<Intent> intents) {
		// Throws IndexOutOfBoundsException when no broadcast matched.
		return intents.get(intents.size() - 1);
	}

	@Test
	public void cityPickerShowsTheCityJustLocatedAndSavesTheChoice() {
		// Queued main-looper work runs before the located city is set.
		shadowOf(Looper.getMainLooper()).idle();
		System.setProperty("baidu.location.city", "无锡市");
		chengshiActivity pick = Robolectric.buildActivity(chengshiActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无锡市   GPS 定位", text(pick, R.id.tv_dingwei));
		// image3 picks a fixed city: its name and the code 320100 are saved, a loadchengshi
		// broadcast goes out on com.fenvivex.zdcar, and the picker closes.
		pick.findViewById(R.id.image3).performClick();
		assertEquals("南京", pref(PreferenceConstants.USERCITY));
		assertEquals("320100", pref(PreferenceConstants.USERCITYNO));
		Intent sent = last(broadcasts("com.fenvivex.zdcar"));
		assertEquals("loadchengshi", sent.getStringExtra("mudi"));
		assertEquals("设置成功！", toast());
		assertTrue(pick.isFinishing());
	}

	@Test
	public void cityPickerWithoutALocatedCity() {
		// An empty city name counts as no location result.
		System.setProperty("baidu.location.city", "");
		chengshiActivity pick = Robolectric.buildActivity(chengshiActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GPS 暂无定位结果", text(pick, R.id.tv_dingwei));
	}

	@Test
	public void discoverTabShowsTheChosenCityAndOpensNoticesAndThePicker() {
		setPref(PreferenceConstants.USERCITY, "无锡");
		FaxianActivity faxian = Robolectric.buildActivity(FaxianActivity.class).setup().get();
		assertEquals("无锡", text(faxian, R.id.chengshi));
		faxian.findViewById(R.id.iv_index1).performClick();
		assertEquals(tongzhi_main.class.getName(), shadowOf(faxian).getNextStartedActivity().getComponent().getClassName());
		faxian.findViewById(R.id.iv_index2).performClick();
		Intent picker = shadowOf(faxian).getNextStartedActivity();
		assertEquals(chengshiActivity.class.getName(), picker.getComponent().getClassName());
		// Choosing a city in the picker updates the discover tab, still open, once the main looper
		// has run.
		Robolectric.buildActivity(chengshiActivity.class, picker).setup().get().findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("苏州", text(faxian, R.id.chengshi));
	}

	/** Opens the opened-cities screen and waits for the grid. */
	private cityActivity openCities() {
		cityActivity cities = Robolectric.buildActivity(cityActivity.class).setup().get();
		GridView grid = (GridView) cities.findViewById(R.id.gridview);
		// The grid fills only after the city list arrives, so the wait ends on the first cell.
		until(() -> grid.getAdapter().getCount() > 0);
		return cities;
	}

	@Test
	public void openedCitiesAreListedAndTheCurrentCityIsSwitchedTo() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		cityActivity cities = openCities();
		// With no city property set, the current city label shows 苏州市.
		assertEquals("苏州市", text(cities, R.id.dangqian_chengshi));
		// Expected cells are built from the server's own cityList: every city across all groups
		// whose status is 已开通, in list order, each followed by a comma, e.g. A,B,. Suzhou's id is
		// kept for the switch.
		JSONArray groups = post("line/cityList.do", "").getJSONObject("data").getJSONArray("dataList");
		StringBuilder opened = new StringBuilder();
		String suzhouId = null;
		for (int g = 0; g < groups.length(); g++) {
			JSONArray citys = groups.getJSONObject(g).getJSONArray("citys");
			for (int c = 0; c < citys.length(); c++) {
				JSONObject city = citys.getJSONObject(c);
				if ("已开通".equals(city.getString("statusName")))
					opened.append(city.getString("cityName")).append(',');
				if ("苏州市".equals(city.getString("cityName")))
					suzhouId = city.getString("cityId");
			}
		}
		GridView grid = (GridView) cities.findViewById(R.id.gridview);
		ListAdapter cells = grid.getAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < cells.getCount(); i++)
			shown.append(((TextView) cells.getView(i, null, grid).findViewById(R.id.city)).getText()).append(',');
		assertEquals(opened.toString(), shown.toString());
		// gpsdingwei switches to the located city: it saves the id and name, shows a toast, sends
		// a shuaxin_chengshi broadcast on com.fenvivex.hhbus and closes the screen.
		cities.findViewById(R.id.gpsdingwei).performClick();
		assertEquals(suzhouId, pref(PreferenceConstants.CITYID));
		assertEquals("苏州市", pref(PreferenceConstants.CITYNAME));
		assertEquals("成功切换为：苏州市。", toast());
		assertEquals("shuaxin_chengshi", last(broadcasts("com.fenvivex.hhbus")).getStringExtra("mudi"));
		assertTrue(cities.isFinishing());
	}

	@Test
	public void aCityNotYetOpenedCannotBeSwitchedTo() {
		System.setProperty("baidu.location.city", "常州市");
		shadowOf(Looper.getMainLooper()).idle();
		cityActivity cities = openCities();
		// 常州市 is located but not opened, so the switch is refused, the screen stays open and no
		// name is saved; pref gives an empty string for a key never written.
		cities.findViewById(R.id.gpsdingwei).performClick();
		assertEquals("当前城市还未开通！", toast());
		assertFalse(cities.isFinishing());
		assertEquals("", pref(PreferenceConstants.CITYNAME));
	}

	@Test
	public void aLocatedCityMissingFromTheListIsNotSwitchedTo() {
		System.setProperty("baidu.location.city", "上海市");
		shadowOf(Looper.getMainLooper()).idle();
		// 上海市 is absent from the list, and a city id stored beforehand must survive the refused
		// switch.
		setPref(PreferenceConstants.CITYID, "320500");
		cityActivity cities = openCities();
		cities.findViewById(R.id.gpsdingwei).performClick();
		assertEquals("当前城市还未开通！", toast());
		assertFalse(cities.isFinishing());
		assertEquals("320500", pref(PreferenceConstants.CITYID));
		assertEquals("", pref(PreferenceConstants.CITYNAME));
	}

	@Test
	public void customLineTabTakesHomeAndOfficeFromTheSearchAndFollowsTheCity() {
		setPref(PreferenceConstants.CITYNAME, "无锡市");
		DingzhiActivity dingzhi = Robolectric.buildActivity(DingzhiActivity.class).setup().get();
		assertEquals("无锡市", text(dingzhi, R.id.city));
		// Both address fields open the place search, with lei telling which one is asked for:
		// jiating for the first, bangong for the second.
		dingzhi.findViewById(R.id.fuwudizhi1).performClick();
		assertEquals("jiating", shadowOf(dingzhi).getNextStartedActivity().getStringExtra("lei"));
		dingzhi.findViewById(R.id.fuwudizhi2).performClick();
		Intent search = shadowOf(dingzhi).getNextStartedActivity();
		assertEquals(sousuoActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("bangong", search.getStringExtra("lei"));
		sousuoActivity sousuo = Robolectric.buildActivity(sousuoActivity.class, search).setup().get();
		// One typed character starts the search, and the wait ends when results fill the list.
		type(sousuo, R.id.edittext_searchbox_search_input, "站");
		ZrcListView places = (ZrcListView) sousuo.findViewById(R.id.dizhisousuo);
		until(() -> places.getAdapter().getCount() > 0);
		@SuppressWarnings("unchecked")
		String place = ((HashMap<String, String>) places.getAdapter().getItem(0)).get(sousuoActivity.addrName);
		places.performItemClick(places.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The chosen place lands only in the field that asked for it, the second, and the first
		// stays empty.
		assertEquals(place, text(dingzhi, R.id.fuwudizhi2));
		assertEquals("", text(dingzhi, R.id.fuwudizhi1));
		dingzhi.findViewById(R.id.iv_index3).performClick();
		Intent cities = shadowOf(dingzhi).getNextStartedActivity();
		assertEquals(cityActivity.class.getName(), cities.getComponent().getClassName());
		cityActivity switcher = Robolectric.buildActivity(cityActivity.class, cities).setup().get();
		until(() -> ((GridView) switcher.findViewById(R.id.gridview)).getCount() > 0);
		// Switching the city in cityActivity reaches the open custom line tab, which then shows
		// the new name.
		switcher.findViewById(R.id.gpsdingwei).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("苏州市", text(dingzhi, R.id.city));
	}
}
