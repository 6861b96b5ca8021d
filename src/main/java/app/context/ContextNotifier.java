/*
 * Holds the latest Context and passes it to listeners: attachContext stores it and notifies each
 * registered listener, and addListener notifies a newcomer at once when a Context is held.
 */
package app.context;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextNotifier {
    private final Set<ContextListener> listeners = new CopyOnWriteArraySet<>();

    // Last context passed to attachContext, null after clearContext
    private volatile Context context;

    public final void addListener(ContextListener listener) {
        Context currentContext = this.context;
        if (currentContext != null) {
            listener.onContextAvailable(currentContext);
        }

        // A duplicate listener is not stored twice, but the step above still notifies it.
        this.listeners.add(listener);
    }

    public final void clearContext() {
        this.context = null;
    }

    public final void attachContext(Context context) {
        this.context = context;

        for(ContextListener listener: this.listeners) {
            listener.onContextAvailable(context);
        }

    }

}
