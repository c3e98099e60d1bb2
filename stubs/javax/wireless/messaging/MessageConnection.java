/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.MessageConnection: only the
 * members SmsPayment calls. The emulator has no "sms" connection, so Connector.open("sms://...")
 * throws and no message is ever sent: the billing stand-in answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
