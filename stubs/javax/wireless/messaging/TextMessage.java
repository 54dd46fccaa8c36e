/*
 * Stand-in for WMA (JSR 120), which no Maven artifact serves: a text message's payload.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    void setPayloadText(String text);
}
