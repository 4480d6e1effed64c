/*
 * onBack does nothing here; a subclass overrides it to handle the back key.
 */
package javax.microedition.lcdui;

/**
 * A screen of its own. While a Form is current, the back key calls onBack instead of asking to
 * leave the game.
 */
public class Form extends Displayable {
	public void onBack() {
	}
}
