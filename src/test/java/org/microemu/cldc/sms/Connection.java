/*
 * Provides the "sms" connection for tests. open throws ConnectionNotFoundException while accept is
 * false, and once a test sets it open returns this same object. Its messages drop their text, and
 * send only counts into sent. Both fields are static, so a value set by one test stays for the
 * tests after it in the same JVM.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/** The "sms" connection the emulator looks up, for tests alone: it sends only while a test accepts. */
public class Connection implements ClosedConnection, MessageConnection {
    public static boolean accept;
    public static int sent;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!accept) {
            throw new ConnectionNotFoundException(name);
        }
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setPayloadText(String data) {
            }
        };
    }

    public void send(Message message) {
        sent++;
    }

    public void close() {
    }
}
