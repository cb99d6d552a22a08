/*
 * One Function1 whose kind selects among five MainActivity callbacks. These are: registering with
 * UnifiedPush after a true permission result, showing an error notice, scrolling the contacts
 * list, and posting two different UiRunnable tasks. Branches 1, 3 and the default hop to the UI
 * thread with runOnUiThread, while branch 2 uses the list on the calling thread. invoke always
 * returns Unit.
 */
package app.dialer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dev.dradavan.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.unifiedpush.android.connector.UnifiedPush;

/**
 * Single-argument callbacks used by MainActivity; {@code kind} selects the behaviour.
 */
public final class MainActivityCallback implements Function1 {
    private final int kind;
    private final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object param) {
        MainActivity a = activity;
        Object result = Unit.INSTANCE;
        LinearLayoutManager llm = null;
        switch (kind) {
            case 0: {
                // The argument is unboxed directly, so a null or non-Boolean argument throws here.
                boolean granted = (boolean) param;
                if (granted) {
                    // Registration uses the "default" instance; a false result does nothing.
                    UnifiedPush.register(a, "default", null, null);
                }
                break;
            }
            case 1: {
                String error = (String) param;
                a.runOnUiThread(() -> a.showTerminalNotice(error));
                break;
            }
            case 2: {
                int index = (int) param;
                RecyclerView rv = a.contactsList;
                Object linear = null;
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                // If the list has no layout manager, or one that is not a LinearLayoutManager, it
                // stays unscrolled.
                if (lm instanceof LinearLayoutManager) {
                    linear = lm;
                }
                if (linear != null) {
                    llm = (LinearLayoutManager) linear;
                }
                if (llm != null) {
                    // Pending scroll to the index at offset 0, dropping any saved anchor.
                    llm.scrollToPositionWithOffset(index, 0);
                }
                break;
            }
            case 3: {
                // Kind 3 posts UiRunnable kind 5 and the default posts kind 3; the two branches
                // are not interchangeable.
                a.runOnUiThread(new UiRunnable(a, 5));
                break;
            }
            default: {
                a.runOnUiThread(new UiRunnable(a, 3));
                break;
            }
        }
        return result;
    }
}
