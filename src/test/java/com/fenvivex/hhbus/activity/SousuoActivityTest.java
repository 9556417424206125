/*
 * Robolectric tests for the place search screen, opened with lei set to jiating after the city
 * name is saved. Expected results come from places, which filters the bundled baidu-places.txt
 * resource by city and keyword, and shown reads the names the list's adapter displays. The tests
 * check paging by ten, the refresh header closing on an empty result, that only the last keyword
 * typed is listed, the broadcast sent for a tapped place, and that an empty result clears rows
 * left over from an earlier one.
 */
package com.fenvivex.hhbus.activity;

import static android.os.Looper.getMainLooper;
import static com.fenvivex.hhbus.AppHarness.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.refresh.ZrcListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SousuoActivityTest {
	private sousuoActivity search;
	private ZrcListView list;

	@Before
	public void setUp() throws Exception {
		server();
		// The search uses the saved city, so the city is set before the screen is built.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), PreferenceConstants.CITYNAME, "苏州市");
		search = Robolectric.buildActivity(sousuoActivity.class, new Intent().putExtra("lei", "jiating")).setup().get();
		list = (ZrcListView) search.findViewById(R.id.dizhisousuo);
	}

	/** Names of the places of this city whose name or address contains the keyword, in the place data's order. */
	private static List<String> places(String city, String keyword) throws Exception {
		List<String> names = new ArrayList<>();
		for (String line : IOUtils.toString(SousuoActivityTest.class.getResourceAsStream("/baidu-places.txt"), UTF_8).split("\n")) {
			// Fields are split on tabs and read as city, name and address, in that order.
			String[] f = line.split("\t");
			if (f[0].equals(city) && (f[1].contains(keyword) || f[2].contains(keyword)))
				names.add(f[1]);
		}
		return names;
	}

	/** Names in the rows the list shows. */
	private List<String> shown() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dizhiname)).getText().toString());
		return names;
	}

	@Test
	public void keywordListsThatCitysPlacesAndTheEndOfTheListLoadsTheNextPage() throws Exception {
		List<String> expected = places("苏州市", "路");
		// Fourteen matches make a full first page of 10 and a second page of 4.
		assertEquals(14, expected.size());
		type(search, R.id.edittext_searchbox_search_input, "路");
		until(() -> list.getCount() == 10);
		assertEquals(expected.subList(0, 10), shown());
		// Selecting the last row reaches the end of the list, which loads the next page.
		list.setSelection(list.getCount() - 1);
		until(() -> list.getCount() == 14);
		assertEquals(expected, shown());
		// With all 14 loaded, reaching the end again loads nothing and leaves the bottom padding
		// at 0.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, list.getPaddingBottom());
	}

	@Test
	public void refreshThatFindsNothingEndsItsHeader() {
		type(search, R.id.edittext_searchbox_search_input, "没有这个地方");
		shadowOf(getMainLooper()).idle();
		list.refresh();
		// Top padding above 0 means the refresh header is open; one simulated second later, with
		// nothing found, it is back to 0.
		assertTrue(list.getPaddingTop() > 0);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, list.getPaddingTop());
	}

	@Test
	public void typingOnBeforeTheResultsComeListsOnlyTheLastKeywordsPlaces() throws Exception {
		type(search, R.id.edittext_searchbox_search_input, "路");
		// The second keyword is typed before the looper runs, so places found for the first must
		// not be listed.
		type(search, R.id.edittext_searchbox_search_input, "新村");
		shadowOf(getMainLooper()).idle();
		assertEquals(places("苏州市", "新村"), shown());
	}

	@Test
	public void tappedPlaceIsBroadcastUnderTheScreensLeiAndTheScreenCloses() throws Exception {
		type(search, R.id.edittext_searchbox_search_input, "新村");
		until(() -> list.getCount() > 0);
		shadowOf(getMainLooper()).idle();
		View row = list.getChildAt(2);
		// The adapter position comes from getPositionForView, since a child index and an adapter
		// position need not match.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		List<Intent> sent = broadcasts("com.fenvivex.hhbus");
		Intent picked = sent.get(sent.size() - 1);
		assertEquals("shuaxin_dizhi", picked.getStringExtra("mudi"));
		assertEquals("jiating", picked.getStringExtra("lei"));
		// The place name is sent under the extra that lei names, and it must match both the place
		// data and the tapped row's text.
		assertEquals(places("苏州市", "新村").get(position), picked.getStringExtra("jiating"));
		assertEquals(((TextView) row.findViewById(R.id.dizhiname)).getText().toString(), picked.getStringExtra("jiating"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void keywordWithNoPlaceAfterOneWithPlacesLeavesNoRowsOnScreen() {
		type(search, R.id.edittext_searchbox_search_input, "路");
		until(() -> list.getChildCount() > 0);
		type(search, R.id.edittext_searchbox_search_input, "没有这个地方");
		shadowOf(getMainLooper()).idle();
		// Both the adapter count and the attached children must be 0, so no rows from the earlier
		// keyword are left on screen.
		assertEquals(0, list.getCount());
		assertEquals(0, list.getChildCount());
	}
}
