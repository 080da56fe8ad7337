/*
 * An immutable description of one index-screen notification: its header and button string
 * resources, its icon resource, and the action to run when the button is pressed. The constructor
 * and the action getter are package-private, so only this package creates notifications and
 * triggers their action.
 */
package ru.pellatec.indexscreen.notifications;

public class Notification {

    private final int headerTextId;
    private final int buttonTextId;
    private final int iconId;
    private final Runnable onButtonPressedRunnable;

    Notification(int headerTextId, int buttonTextId, int iconId, Runnable onButtonPressedRunnable) {
        this.headerTextId = headerTextId;
        this.buttonTextId = buttonTextId;
        this.iconId = iconId;
        this.onButtonPressedRunnable = onButtonPressedRunnable;
    }

    public int getHeaderTextId() {
        return headerTextId;
    }

    public int getButtonTextId() {
        return buttonTextId;
    }

    public int getIconId() {
        return iconId;
    }

    Runnable getOnButtonRunnable() {
        return onButtonPressedRunnable;
    }
}
