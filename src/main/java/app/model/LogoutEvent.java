package app.model;

/**
 * The session is over (token rejected with status -1, or the IM account went offline elsewhere):
 * the home screen logs out and opens the login screen.
 */
public class LogoutEvent {
}
