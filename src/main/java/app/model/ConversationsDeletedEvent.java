/*
 * Event holding a single flag, set at construction and changeable through setReloadNow.
 */
package app.model;

/**
 * Conversations were deleted; ConversationFragment reloads its list now, or when next shown.
 */
public class ConversationsDeletedEvent {
    /**
     * False defers the reload instead of doing it now.
     */
    public boolean reloadNow;


    public ConversationsDeletedEvent(boolean reloadNow) {
        setReloadNow(reloadNow);
    }

    public boolean isReloadNow() {
        return reloadNow;
    }

    public void setReloadNow(boolean reloadNow) {
        this.reloadNow = reloadNow;
    }

}
