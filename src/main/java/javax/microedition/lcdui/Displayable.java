/*
 * Keeps the commands in the order they were added, duplicates included, plus one listener; Alert
 * reads both package-privately when it shows.
 */
package javax.microedition.lcdui;

import java.util.ArrayList;
import java.util.List;

/**
 * Something a Display can show, with its commands and the listener that receives them.
 */
public abstract class Displayable {
	List<Command> commands = new ArrayList<Command>();

	CommandListener listener;

	public void addCommand(Command cmd) {
		commands.add(cmd);
	}

	public void setCommandListener(CommandListener l) {
		listener = l;
	}
}
