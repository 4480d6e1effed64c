/*
 * Tests the CheckBoxGroup and RadioBoxGroup choice widgets, first as views laid out in the running
 * activity and then through their list-editing and selection API. rowsUnder checks that a group's
 * view is a title TextView placed above a ViewGroup of rows, and hands back the rows for clicks.
 * The API tests show how indices shift on insert and delete and how a radio group keeps one item
 * selected once it has any.
 */
package com.tordetix.android.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.android.Activity.XuanYuanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChoiceGroupTest {
	private XuanYuanActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(XuanYuanActivity.class).setup().get();
	}

	/** The title and the rows of a group's view, checking the title sits above them. */
	private static ViewGroup rowsUnder(View groupView, String title) {
		ViewGroup view = (ViewGroup) groupView;
		assertEquals(title, ((TextView) view.getChildAt(0)).getText().toString());
		// The title's bottom at or above the rows' top means they do not overlap; this needs the
		// layout pass run by idling the main looper.
		assertTrue(view.getChildAt(0).getBottom() <= view.getChildAt(1).getTop());
		return (ViewGroup) view.getChildAt(1);
	}

	@Test
	public void groupsShowTitleAboveTheirRowsAndReportTicks() {
		CheckBoxGroup checks = new CheckBoxGroup("选项", new String[] {"a", "b", "c"}, null);
		RadioBoxGroup radios = new RadioBoxGroup("单选", new String[] {"x", "y"}, null);
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(checks.getView());
		screen.addView(radios.getView());
		activity.setContentView(screen);
		// Runs the pending layout so positions and heights are real.
		ShadowLooper.idleMainLooper();

		ViewGroup rows = rowsUnder(checks.getView(), "选项");
		assertEquals(3, rows.getChildCount());
		rows.getChildAt(1).performClick();
		assertEquals(1, checks.getSelectedIndex());
		rows = rowsUnder(radios.getView(), "单选");
		// A radio group starts with its first row selected, and clicking another moves the
		// selection off it.
		assertTrue(rows.getHeight() > 0 && radios.isSelected(0));
		rows.getChildAt(1).performClick();
		assertEquals(1, radios.getSelectedIndex());
		assertTrue(!radios.isSelected(0));
	}

	@Test
	public void checkBoxGroupEditsAndFlags() {
		CheckBoxGroup group = new CheckBoxGroup("t");
		// An empty group reports -1.
		assertEquals(-1, group.getSelectedIndex());
		assertEquals(0, group.append("a", null));
		assertEquals(1, group.append("c", null));
		group.insert(1, "b", null);
		group.set(2, "C", null);
		assertEquals("a,b,C", group.getString(0) + "," + group.getString(1) + "," + group.getString(2));
		group.setSelectedIndex(0, true);
		group.setSelectedIndex(2, true);
		// With 0 and 2 ticked, the first ticked index is given.
		assertEquals(0, group.getSelectedIndex());
		boolean[] flags = {false, true, false, true, true};
		// Returns the ticked count and overwrites every slot of the array, setting the two slots
		// beyond size to false.
		assertEquals(2, group.getSelectedFlags(flags));
		assertArrayEquals(new boolean[] {true, false, true, false, false}, flags);

		group.delete(0);
		assertEquals("b", group.getString(0));
		group.setSelectedFlags(new boolean[] {true, false});
		assertTrue(group.isSelected(0) && !group.isSelected(1));
		group.deleteAll();
		assertEquals(0, group.size());
		// An empty flag array on an empty group is accepted.
		group.setSelectedFlags(new boolean[0]);
		assertEquals(0, group.append("x", null));
	}

	@Test
	public void radioBoxGroupKeepsOneSelection() {
		RadioBoxGroup group = new RadioBoxGroup("t", 1);
		assertEquals(-1, group.getSelectedIndex());
		// With no items the count is 0 and no flags are written.
		assertEquals(0, group.getSelectedFlags(new boolean[0]));
		group.append("a", null);
		group.append("b", null);
		assertEquals(2, group.append("c", null));
		// The first appended item becomes selected on its own.
		assertEquals(0, group.getSelectedIndex());
		group.setSelectedIndex(2, true);
		// Clearing an unselected item leaves the selection at 2.
		group.setSelectedIndex(0, false);
		assertTrue(group.isSelected(2) && !group.isSelected(0));
		boolean[] flags = new boolean[3];
		assertEquals(1, group.getSelectedFlags(flags));
		assertArrayEquals(new boolean[] {false, false, true}, flags);
		group.setSelectedFlags(new boolean[] {false, true, false});
		assertEquals(1, group.getSelectedIndex());
		// All-false flags cannot leave a radio group empty; the selection goes back to 0.
		group.setSelectedFlags(new boolean[3]);
		assertEquals(0, group.getSelectedIndex());
		group.insert(0, "z", null);
		// The selection follows its item, "a", down to index 1 when "z" is inserted before it.
		assertEquals(1, group.getSelectedIndex());
		// Removes the selected "a", leaving z, b, c before d is appended at 3.
		group.delete(1);
		group.append("d", null);
		group.setSelectedIndex(3, true);
		assertTrue(group.isSelected(3) && !group.isSelected(0));
	}
}
