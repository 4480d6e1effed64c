/*
 * Builds an AlertDialog from the title and text at construction. Display.setCurrent then calls
 * show on the UI thread, which adds the commands' buttons and shows the dialog.
 */
package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.microedition.midlet.MIDlet;

/**
 * Shown as an AlertDialog with one button per command, the first as the positive button, the
 * second as the negative and the third as the neutral one. It stays up until a command is chosen.
 */
public class Alert extends Displayable {
	private final AlertDialog.Builder builder;

	/**
	 * alertImage and alertType are not used; the dialog can't be cancelled, so only a button
	 * closes it.
	 */
	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		builder = new AlertDialog.Builder(MIDlet.DEFAULT_ACTIVITY);
		builder.setTitle(title);
		builder.setMessage(alertText);
		builder.setCancelable(false);
	}

	/**
	 * The builder the dialog is shown with, e.g. to set a custom view before setCurrent.
	 */
	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	/**
	 * Runs on the UI thread. When the dialog closes, previous becomes current again unless the
	 * listener has set another screen.
	 */
	void show(final Display display, final Displayable previous) {
		// Buttons follow command order; the builder keeps one neutral button, so with four or more
		// commands the last one replaces the earlier ones.
		for (int i = 0; i < commands.size(); i++) {
			final Command command = commands.get(i);
			DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// listener is read at click time, so a listener set after showing still gets
					// the command; with no listener, the button only closes the dialog.
					if (listener != null) {
						listener.commandAction(command, Alert.this);
					}
				}
			};
			if (i == 0) {
				builder.setPositiveButton(command.getLabel(), onClick);
			} else if (i == 1) {
				builder.setNegativeButton(command.getLabel(), onClick);
			} else {
				builder.setNeutralButton(command.getLabel(), onClick);
			}
		}
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// previous is restored only when nothing else was made current in the meantime.
				if (display.current == Alert.this) {
					display.current = previous;
				}
			}
		});
		builder.show();
	}
}
