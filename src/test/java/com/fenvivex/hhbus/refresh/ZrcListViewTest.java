/*
 * Robolectric tests drive a ZrcListView holding a three-row ArrayAdapter, a SimpleHeader and a
 * SimpleFooter, and count how often its refresh and load-more start listeners fire. setUp builds
 * the list in a new activity, sets it as the content view and runs the main looper for 100 ms so
 * the list is laid out before any test. pull replays a scripted downward drag as touch events and
 * then runs the looper; TongzhiTest also calls it. The tests check that a short pull starts no
 * refresh and a long one starts one, that load-more fires once for each start or success, and that
 * a row click reports the row's data position.
 */
package com.fenvivex.hhbus.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZrcListViewTest {
	private ZrcListView list;
	/**
	 * Counters in one-element arrays; the listeners set in setUp increment them and the tests read
	 * them.
	 */
	private final int[] refreshes = new int[1];
	private final int[] loads = new int[1];

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ZrcListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setHeadable(new SimpleHeader(activity));
		list.setFootable(new SimpleFooter(activity));
		list.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refreshes[0]++;
			}
		});
		list.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loads[0]++;
			}
		});
		activity.setContentView(list);
		idle();
	}

	private void idle() {
		// Runs the main-looper tasks due within the next 100 ms of the paused Robolectric clock,
		// so posted layout passes and listener calls have happened before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Drags the list down by this distance from its top and lets go. */
	public static void pull(ZrcListView list, int distance) {
		// All events share downTime t; the moves come 10 ms apart and the up comes at t + 110.
		long t = SystemClock.uptimeMillis();
		float x = 10, y = 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + distance, 0));
		// Lets the list handle the release, scroll back and call any start listener before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void pullPastHeaderRefreshesOnce() {
		// Pull distances are given as multiples of the height that a new SimpleHeader reports.
		int header = new SimpleHeader(list.getContext()).getHeight();
		pull(list, header / 2);
		assertEquals(0, refreshes[0]);
		pull(list, header * 6);
		assertEquals(1, refreshes[0]);
		pull(list, header * 6); // refresh still running
		assertEquals(1, refreshes[0]);
	}

	@Test
	public void loadMoreFiresOncePerLoad() {
		// Counts traced: startLoadMore fires once (1); a relayout while loading adds nothing;
		// setLoadMoreSuccess fires again (2); startLoadMore gives 3; after stopLoadMore a relayout
		// adds nothing, so the count stays at 3.
		list.startLoadMore();
		idle();
		assertEquals(1, loads[0]);
		list.requestLayout();
		idle();
		assertEquals(1, loads[0]);
		list.setLoadMoreSuccess();
		idle();
		assertEquals(2, loads[0]);
		list.startLoadMore(); // the place search re-enables after each page
		idle();
		assertEquals(3, loads[0]);
		list.stopLoadMore();
		list.requestLayout();
		idle();
		assertEquals(3, loads[0]);
	}

	@Test
	public void rowClickGivesDataPosition() {
		final Object[] clicked = new Object[2];
		list.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				clicked[0] = parent;
				clicked[1] = position;
			}
		});
		// Child 1 must be the row for "b" at data position 1, so the header set in setUp must not
		// shift the positions the click listener receives.
		View row = list.getChildAt(1);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		assertSame(list, clicked[0]);
		assertEquals(1, clicked[1]);
		assertEquals("b", ((TextView) row).getText().toString());
	}
}
