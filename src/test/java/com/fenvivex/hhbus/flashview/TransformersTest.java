/*
 * Robolectric tests of three page transformers. Each transformer is applied to a fresh 200 by 100
 * view at chosen positions, and the test checks the pivot, scale, translation, alpha and rotation
 * it leaves. Positions more than one page away must leave the page, or reset it, to its plain
 * state.
 */
package com.fenvivex.hhbus.flashview;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransformersTest {

	/** A fresh 200 x 100 page. */
	private static View page() {
		View page = new View(RuntimeEnvironment.getApplication());
		page.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 200, 100);
		return page;
	}

	@Test
	public void accordionSqueezesTowardsTheFarEdge() {
		View left = page(), right = page(), away = page();
		AccordionTransformer accordion = new AccordionTransformer();
		// At -0.25 the page is pinned at its right edge, pivot 200, and scaled to 1 - 0.25 = 0.75.
		// At 0.25 it is pinned at its left edge, pivot 0.
		accordion.transformPage(left, -0.25f);
		accordion.transformPage(right, 0.25f);
		// At -2, beyond one page, the pivot returns to the centre (100, 50) and the scale to 1.
		accordion.transformPage(away, -2f);
		assertEquals(200f, left.getPivotX(), 0);
		assertEquals(0.75f, left.getScaleX(), 1e-6);
		assertEquals(0f, right.getPivotX(), 0);
		assertEquals(0.75f, right.getScaleX(), 1e-6);
		assertEquals(100f, away.getPivotX(), 0);
		assertEquals(50f, away.getPivotY(), 0);
		assertEquals(1f, away.getScaleX(), 0);
	}

	@Test
	public void inRightDownAndUpSlideVerticallyAndFade() {
		View down = page(), up = page(), downAfter = page(), upAfter = page(), away = page();
		new InRightDownTransformer().transformPage(down, -0.5f);
		new InRightUpTransformer().transformPage(up, -0.5f);
		new InRightDownTransformer().transformPage(downAfter, 0.25f);
		new InRightUpTransformer().transformPage(upAfter, 0.25f);
		// Alpha is lowered first, so the check shows that a page at 1.5 is reset to full opacity
		// rather than left alone.
		away.setAlpha(0.3f);
		new InRightDownTransformer().transformPage(away, 1.5f);
		// The down transformer shifts by height times position and the up transformer by its
		// negative: 100 × -0.5 = -50 and 50, then 25 and -25 at 0.25. Alpha is 1 - |position|,
		// giving 0.5 and 0.75.
		assertEquals(-50f, down.getTranslationY(), 1e-6);
		assertEquals(50f, up.getTranslationY(), 1e-6);
		assertEquals(0.5f, down.getAlpha(), 1e-6);
		assertEquals(25f, downAfter.getTranslationY(), 1e-6);
		assertEquals(-25f, upAfter.getTranslationY(), 1e-6);
		assertEquals(0.75f, upAfter.getAlpha(), 1e-6);
		assertEquals(1f, away.getAlpha(), 0);
		assertEquals(0f, away.getTranslationY(), 0);
	}

	@Test
	public void rotateShrinksAndTurnsAFullCirclePerPage() {
		View left = page(), right = page(), away = page();
		RotateTransformer rotate = new RotateTransformer();
		// Scale is 1 - |position| and rotation is 360 × position: -0.25 gives 0.75 and -90, and
		// 0.5 gives 0.5 and 180.
		rotate.transformPage(left, -0.25f);
		rotate.transformPage(right, 0.5f);
		rotate.transformPage(away, -3f);
		assertEquals(0.75f, left.getScaleY(), 1e-6);
		assertEquals(-90f, left.getRotation(), 1e-4);
		assertEquals(0.5f, right.getScaleX(), 1e-6);
		assertEquals(180f, right.getRotation(), 1e-4);
		assertEquals(1f, away.getScaleX(), 0);
		assertEquals(0f, away.getRotation(), 0);
	}
}
