/*
 * Keeps only the label, which Alert.show uses as button text; no equals is defined, so commands
 * compare by identity.
 */
package javax.microedition.lcdui;

/**
 * A labelled action. Alerts show one button per command; type and priority do not change how it
 * is shown.
 */
public class Command {
	public static final int BACK = 2;
	public static final int STOP = 6;

	private final String label;

	public Command(String label, int commandType, int priority) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
