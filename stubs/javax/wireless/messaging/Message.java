// API-only stand-in for the WMA (JSR 120) interfaces, which no package registry serves:
// only the members the game calls; the phone (or a test's own connection) supplies the real ones.
package javax.wireless.messaging;

public interface Message {
}
