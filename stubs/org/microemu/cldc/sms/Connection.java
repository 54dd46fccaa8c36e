/*
 * Stand-in for the operator's premium-SMS billing: MicroEmulator's Connector opens "sms://"
 * addresses through this class. Every message is a purchase, and this stand-in answers unpaid:
 * send fails unless a test sets paid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection
{
    //only a test sets this
    public static boolean paid = false;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
    {
        return new Connection();
    }

    public Message newMessage(String type)
    {
        return new Text();
    }

    public void send(Message message) throws IOException
    {
        // Only the static paid flag decides the outcome, and the message's address and text are
        // never read. A paid send does nothing, unlike WMA's send, which transmits the message.
        if (!paid) throw new IOException("unpaid");
    }

    public void close()
    {
    }

    static class Text implements TextMessage
    {
        String address, text;

        public void setAddress(String address)
        {
            this.address = address;
        }

        public void setPayloadText(String text)
        {
            this.text = text;
        }
    }
}
