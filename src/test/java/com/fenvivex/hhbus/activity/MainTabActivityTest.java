/*
 * Robolectric tests for the tab screen. One test checks that the three tabs are keyed by their
 * target activity class names, launch those activities and start with their count badges hidden.
 * The other starts offline with the TIAOGUO extra and expects the network warning toast and the
 * third tab selected.
 */
package com.fenvivex.hhbus.activity;

import static com.fenvivex.hhbus.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.fenvivex.hhbus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void threeTabsOpenTheirScreensWithHiddenBadges() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ShadowTabHost host = shadowOf(main.getTabHost());
		Class<?>[] screens = { BancheActivity.class, FaxianActivity.class, DingzhiActivity.class };
		int[] badges = { R.id.tab_richeng_label_num, R.id.tab_kecheng_label_num, R.id.tab_lianxiren_label_num };
		for (int i = 0; i < 3; i++) {
			// Each spec's tag is its target activity's class name, and index i pairs a screen with
			// its badge view id.
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(screens[i].getName()));
			assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
			assertEquals(View.GONE, spec.getIndicatorAsView().findViewById(badges[i]).getVisibility());
		}
		assertNotEquals("当前网络不可用,请检查", toast());
	}

	@Test
	public void offlineStartWarnsAndSkippedBindingOpensTheCustomLineTab() {
		offline();
		Intent intent = new Intent().putExtra("TIAOGUO", "yes");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		assertEquals("当前网络不可用,请检查", toast());
		TabHost host = main.getTabHost();
		// Index 2 is the third tab, DingzhiActivity, selected because TIAOGUO is yes.
		assertEquals(2, host.getCurrentTab());
		assertEquals(DingzhiActivity.class.getName(), host.getCurrentTabTag());
	}
}
