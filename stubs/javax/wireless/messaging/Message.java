/*
 * Stand-in for the Wireless Messaging API (JSR-120), which MicroEmulator 2.0.4
 * does not have. Only the members that SmsSender calls.
 */
package javax.wireless.messaging;

public interface Message {
	String getAddress();
}
