/* Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.TextMessage: only the member SmsPayment calls. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
