/*
 * Stand-in for WMA (JSR 120), which no Maven artifact serves: the message members the game calls.
 */
package javax.wireless.messaging;

public interface Message
{
    void setAddress(String address);
}
