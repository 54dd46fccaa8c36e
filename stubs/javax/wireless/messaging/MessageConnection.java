/*
 * Stand-in for WMA (JSR 120), which no Maven artifact serves: the connection members the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection
{
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
