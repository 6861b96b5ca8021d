/*
 * Robolectric test of when ContextNotifier hands out its context. A listener added before
 * attachContext gets the context on attach, and one added while a context is attached gets it at
 * once. One added after clearContext gets nothing until the next attach.
 */
package app.context;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContextNotifierTest {
    @Test
    public void listenersGetTheContextAttachedBeforeOrAfterAndNothingAfterClearUntilTheNextAttach() {
        Context context = RuntimeEnvironment.getApplication();
        ContextNotifier notifier = new ContextNotifier();
        List<Context> before = new ArrayList<>();
        List<Context> after = new ArrayList<>();
        List<Context> cleared = new ArrayList<>();
        notifier.addListener(before::add);
        notifier.attachContext(context);
        notifier.addListener(after::add);
        // After clearing, neither earlier listener receives anything more, so each list still
        // holds exactly one entry when checked.
        notifier.clearContext();
        notifier.addListener(cleared::add);
        assertEquals(List.of(context), before);
        assertEquals(List.of(context), after);
        assertEquals(List.of(), cleared);

        // Reattaching reaches the listener registered while cleared, so that listener was kept
        // rather than dropped.
        notifier.attachContext(context);
        assertEquals(List.of(context), cleared);
    }
}
