// API-only stand-in for the WMA (JSR 120) interfaces, which no package registry serves:
// only the members the game calls; the phone (or a test's own connection) supplies the real ones.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
