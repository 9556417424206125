/*
 * Robolectric tests for the notice list activity tongzhi_main and its detail activity
 * tongzhi_info, run against the server that setUp starts through AppHarness. The expected values
 * come from the same server: setUp posts for page 1 itself, and one test fetches the detail
 * record. The requests the list makes are read back from the "fenvivex" log tag. The tests cover
 * the first page and paging up to 13 rows over three pages, twenty pulls to refresh, the extras a
 * tapped row passes to the detail, a network that is down, a proxy that stalls and the toasts for
 * failed detail loads. Waits go through until, which is given a condition, and through main-looper
 * idling.
 */
package com.fenvivex.hhbus.tongzhi;

import static android.os.Looper.getMainLooper;
import static com.fenvivex.hhbus.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.refresh.SimpleHeader;
import com.fenvivex.hhbus.refresh.ZrcListView;
import com.fenvivex.hhbus.refresh.ZrcListViewTest;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TongzhiTest {
	private tongzhi_main main;
	private ZrcListView list;
	private JSONArray page1;

	@Before
	public void setUp() throws Exception {
		server();
		// The server's own answer for page 1; its first ten entries are the expected rows,
		// compared by tit, adddate, id and content.
		page1 = post("tongzhi_main_list.asp", "page=1").getJSONObject("data").getJSONArray("newslist");
	}

	private void openList() {
		main = Robolectric.buildActivity(tongzhi_main.class).setup().get();
		list = (ZrcListView) main.findViewById(R.id.lv_keshi);
	}

	/** Pages of notices the list has asked the server for, as its request log shows. */
	private List<String> pagesAsked() {
		// Keeps only the log messages that name tongzhi_main_list.asp and cuts each one down to
		// the digits after "page=", so a message ending in page=2 gives "2"; a matching message
		// without page= would be kept whole, since replaceAll leaves text it cannot match
		// unchanged.
		return ShadowLog.getLogsForTag("fenvivex").stream().map(l -> l.msg).filter(m -> m.contains("tongzhi_main_list.asp"))
				.map(m -> m.replaceAll(".*page=(\\d+).*", "$1")).collect(Collectors.toList());
	}

	/** Waits until the list's refresh has ended and its header is hidden again. */
	private void untilHeaderHidden() {
		until(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			// A top padding of 0 is taken to mean the header is fully hidden; each check first
			// runs 100 ms of looper time so the scroll-back can move on.
			return list.getPaddingTop() == 0;
		});
	}

	private String row(int position, int id) {
		// Builds a new row view from the adapter instead of reading a child, so rows outside the
		// visible area can be checked as well.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the list and taps its third notice; the intent it started. */
	private Intent tapThirdNotice() {
		openList();
		// Waits for the first page; the idle that follows lets the layout with those rows run so
		// that the row children exist.
		until(() -> list.getCount() >= 10);
		shadowOf(getMainLooper()).idle();
		// getChildAt counts only visible children, so subtracting the first visible position turns
		// data position 2 into a child index; with the list at its top that is child 2.
		list.getChildAt(2 - list.getFirstVisiblePosition()).performClick();
		// The intent the click asked to start, as recorded by the shadow activity.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void refreshLoadsTheNewestTenThenLoadMoreTheRestAndStops() throws Exception {
		openList();
		until(() -> list.getCount() > 0);
		assertEquals(10, list.getCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(page1.getJSONObject(i).getString("tit"), row(i, R.id.newslist_item_title));
			assertEquals(page1.getJSONObject(i).getString("adddate"), row(i, R.id.newslist_item_datatime));
			if (i > 0)
				assertTrue(row(i - 1, R.id.newslist_item_datatime).compareTo(row(i, R.id.newslist_item_datatime)) > 0);
		}
		assertEquals("元旦班车安排", row(0, R.id.newslist_item_title));
		// Selecting the last row brings the end of the list into view and starts load-more; the
		// server's second page brings the count to 13.
		list.setSelection(list.getCount() - 1);
		until(() -> list.getCount() == 13);
		assertEquals("班车服务上线通知", row(12, R.id.newslist_item_title));
		list.setSelection(list.getCount() - 1);
		// Reaching the end again asks for page 3; the wait needs three page requests and a bottom
		// padding of 0, meaning the footer has been hidden again.
		until(() -> pagesAsked().size() == 3 && list.getPaddingBottom() == 0);
		// Five more scrolls to the end, each with a relayout and 200 ms of looper time, must ask
		// for no further page: the pages stay 1, 2, 3 and the rows stay at 13.
		for (int i = 0; i < 5; i++) {
			list.setSelection(list.getCount() - 1);
			list.requestLayout();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertEquals(Arrays.asList("1", "2", "3"), pagesAsked());
		assertEquals(13, list.getCount());
	}

	@Test
	public void pullingTheLoadedListTwentyTimesEndsWithTheServersRows() throws Exception {
		openList();
		int header = new SimpleHeader(main).getHeight();
		for (int i = 0; i < 20; i++) {
			// Each pull waits for the previous refresh to end, since a pull made during a running
			// refresh starts no new one; 20 pulls plus the opening load give the 21 requests
			// asserted below, and the list ends with page 1's ten rows rather than an extra copy
			// of them.
			untilHeaderHidden();
			ZrcListViewTest.pull(list, header * 6);
		}
		untilHeaderHidden();
		assertEquals(21, pagesAsked().size());
		assertEquals(10, list.getCount());
		for (int i = 0; i < 10; i++)
			assertEquals(page1.getJSONObject(i).getString("tit"), row(i, R.id.newslist_item_title));
	}

	@Test
	public void tappedNoticeOpensItsDetailWithItsValues() throws Exception {
		Intent detail = tapThirdNotice();
		JSONObject notice = page1.getJSONObject(2);
		// The extras ID, TIME, TIT and TONGZ carry the tapped notice's id, adddate, tit and
		// content.
		assertEquals(tongzhi_info.class.getName(), detail.getComponent().getClassName());
		assertEquals(notice.getString("id"), detail.getSerializableExtra("ID"));
		assertEquals(notice.getString("adddate"), detail.getSerializableExtra("TIME"));
		assertEquals(notice.getString("tit"), detail.getSerializableExtra("TIT"));
		assertEquals(notice.getString("content"), detail.getSerializableExtra("TONGZ"));
	}

	@Test
	public void listStaysEmptyWithTheNetworkDown() throws Exception {
		networkDown();
		openList();
		untilHeaderHidden();
		assertEquals(0, list.getCount());
		// With the network down, the list asks for page 1 once, adds no rows and hides its header
		// again.
		assertEquals(Arrays.asList("1"), pagesAsked());
	}

	@Test
	public void detailShowsTheServersNoticeAfterALoadingDialog() throws Exception {
		Intent intent = tapThirdNotice();
		// Expected detail values come from tongzhi_info.asp, queried with the tapped notice's id,
		// under mydata.list[0]; the detail shows that record's date, while the list showed
		// adddate.
		JSONObject notice = post("tongzhi_info.asp", "id=" + intent.getSerializableExtra("ID")).getJSONObject("mydata")
				.getJSONArray("list").getJSONObject(0);
		tongzhi_info info = Robolectric.buildActivity(tongzhi_info.class, intent).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Straight after setup, the loading dialog is up and the content view is still empty.
		assertEquals("", text(info, R.id.news_detail_scrollview_layout_buttom_content));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		until(() -> !loading.isShowing());
		assertEquals(notice.getString("tit"), text(info, R.id.news_detail_scrollview_newstitle));
		assertEquals(notice.getString("content"), text(info, R.id.news_detail_scrollview_layout_buttom_content));
		assertEquals(notice.getString("date"), text(info, R.id.news_detail_scrollview_newsdaytime));
		assertFalse(loading.isShowing());
	}

	private void openDetail(String id) {
		// Only the ID changes between calls; the other extras are fixed short strings, since these
		// tests check only the toast.
		Intent intent = new Intent().putExtra("ID", id).putExtra("TIT", "t").putExtra("TIME", "d").putExtra("TONGZ", "c");
		Robolectric.buildActivity(tongzhi_info.class, intent).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Waits for the loading dialog to close, so the toast the caller asserts has already been
		// shown.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void detailKeepsItsLoadingDialogWhileTheNetworkStallsThenReportsTheFailure() throws Exception {
		Dialog loading;
		// the proxy takes the connection but never answers; closing it fails the request (after 5 s at the latest)
		try (ServerSocket stalled = new ServerSocket(0)) {
			// Port 0 lets the system pick a free port, and that port number becomes the
			// http.proxyPort system property.
			System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
			// Closes the socket after 5 s even if the try block has not yet closed it; closing
			// twice has no effect, and any exception from the sleep or the close is swallowed.
			new Thread(() -> {
				try {
					Thread.sleep(5000);
					stalled.close();
				} catch (Exception e) {
				}
			}).start();
			Intent intent = new Intent().putExtra("ID", "5").putExtra("TIT", "t").putExtra("TIME", "d").putExtra("TONGZ", "c");
			Robolectric.buildActivity(tongzhi_info.class, intent).setup();
			loading = ShadowDialog.getLatestDialog();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
			// After 1.5 s of looper time the request is still pending: the dialog stays up and no
			// toast has appeared. Leaving the try block closes the socket, which fails the
			// request.
			assertTrue(loading.isShowing());
			assertNull(toast());
		}
		untilToast("数据传输错误,请重试3");
		assertFalse(loading.isShowing());
	}

	@Test
	public void detailReportsAnUnknownNoticeAndANetworkFailure() throws Exception {
		// Id 999 gives the message ending in 2, while id 5 with the network down gives the one
		// ending in 3, the same message as the stalled request.
		openDetail("999");
		assertEquals("数据传输错误,请重试2", toast());
		networkDown();
		openDetail("5");
		assertEquals("数据传输错误,请重试3", toast());
	}
}
