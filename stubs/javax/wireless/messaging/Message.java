/* Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.Message: the emulator serves no WMA. */
package javax.wireless.messaging;

public interface Message {
}
