/*
 * Collects non-null Runnables in insertion order, runs them all in one batch, then empties the
 * list for reuse.
 */
package ru.pellatec.system;

import java.util.ArrayList;
import java.util.List;

public final class ActionsQueue {
    final List<Runnable> actions = new ArrayList<Runnable>();

    public void addAction(Runnable action) {
        if (action != null) actions.add(action);
    }

    public void runActions() {
        for (Runnable action : actions) {
            action.run();
        }
        actions.clear();
    }

}
