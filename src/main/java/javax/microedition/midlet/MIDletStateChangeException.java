/*
 * A checked exception that the lifecycle methods and their public wrappers may throw.
 */
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
}
