package app.model;

/**
 * Declares no members; any use relies on the type alone. Posted when a payment succeeds;
 * the balance screens reload the balance on it.
 */
public class PaySuccessEvent {
}
