/*
 * Checks how lcdui Display and Alert map onto Android dialogs under Robolectric. A traffic notice
 * raised off the UI thread appears only once the main looper runs, and it shows a title, a
 * checkbox and two buttons. Its confirm button records an engine event and clears the current
 * screen. An Alert set directly shows at once, cannot be cancelled by back, passes the chosen
 * command and itself to its listener, and then gives the screen back to the form shown before it.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.tordetix.EngineLog;
import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.mango.ndk.NDKMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

	@Test
	public void trafficNoticeFromEngineThreadShowsAlertAndHandsChosenCommand() throws Exception {
		Robolectric.buildActivity(XuanYuanActivity.class).setup();
		// Made before the notice so it can record the engine event the confirm button raises.
		EngineLog log = new EngineLog();
		Thread engine = new Thread(XuanYuanActivity::showFlowAlert);
		engine.start();
		// Joining makes sure the call has returned, yet no dialog exists until the main looper
		// idles, because showing it is posted to the UI thread.
		engine.join();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("明珠轩辕", shadowOf(dialog).getTitle().toString());
		// The dialog's custom view holds a CheckBox as its second child.
		assertTrue(((ViewGroup) shadowOf(dialog).getView()).getChildAt(1) instanceof CheckBox);
		assertTrue(NDKMIDlet.display.getCurrent() instanceof Alert);
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming is logged as an engine addEvent call, and the dialog and the current screen
		// are both cleared.
		assertTrue(log.lines().contains("addEvent 1006 0 false"));
		assertTrue(!dialog.isShowing());
		assertNull(NDKMIDlet.display.getCurrent());
	}

	@Test
	public void closedAlertGivesBackThePreviousScreen() {
		Robolectric.buildActivity(XuanYuanActivity.class).setup();
		Display display = NDKMIDlet.display;
		Form form = new Form();
		display.setCurrent(form);
		final Alert alert = new Alert("提示", "确定要退出游戏吗？", null, AlertType.INFO);
		// The BACK command lands on the negative button, as the click below shows.
		alert.addCommand(new Command("确认", Command.STOP, 0));
		alert.addCommand(new Command("取消", Command.BACK, 0));
		final StringBuilder chosen = new StringBuilder();
		alert.setCommandListener((c, d) -> chosen.append(c.getLabel()).append(d == alert));
		// Called on Robolectric's main thread, so the dialog exists without idling the looper.
		display.setCurrent(alert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
		assertEquals(alert, display.getCurrent());
		// Only a command closes it; the back key alone does not.
		assertTrue(!shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The listener gets the BACK command and the alert itself as the displayable.
		assertEquals("取消true", chosen.toString());
		// Closing the alert restores the form that was current before it.
		assertEquals(form, display.getCurrent());
	}
}
