package app.model;

/**
 * A private message arrived or conversations were marked read: the unread badge is recounted.
 */
public class UnreadCountEvent {
}
