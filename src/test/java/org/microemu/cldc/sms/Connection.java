// The tests' own SMS service, not part of the game: MicroEmulator's Connector loads this class for "sms://" URLs.
// It answers unpaid (no SMS service, as on this machine) unless a test sets paid; then it keeps each message sent,
// and can hide the game from inside a send as a host would.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection, TextMessage {
    /**
     * Volatile because the test thread sets these and the game's sending thread reads them.
     */
    public static volatile boolean paid, hideOnSend;
    /** "url text" of each message sent. */
    public static final List<String> sent = new CopyOnWriteArrayList<>();
    private String url, text;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (!paid) {
            // Unpaid behaves as a device without SMS: the caller of Connector gets
            // ConnectionNotFoundException.
            throw new ConnectionNotFoundException("no SMS service: " + name);
        }
        // Each open gets its own instance holding the URL; the instance Connector creates only
        // opens.
        Connection c = new Connection();
        c.url = name;
        return c;
    }

    /** The connection is its own text message. */
    public Message newMessage(String type) {
        // Only text messages are supported; any other type gives null.
        return TEXT_MESSAGE.equals(type) ? this : null;
    }

    public void setPayloadText(String data) {
        text = data;
    }

    public void send(Message msg) throws IOException {
        // Assumes the message came from newMessage on a Connection.
        sent.add(url + " " + ((Connection) msg).text);
        if (hideOnSend) {
            // One-shot: the flag is cleared first, so only the next send hides the game.
            hideOnSend = false;
            unnamed.Globals.canvas.hideNotify();
        }
    }

    public void close() {
    }
}
