package app.dialer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dev.dradavan.app.MainActivity;

/**
 * Single-argument callbacks used by MainActivity; {@code kind} selects the behaviour.
 */
public final class MainActivityCallback implements D2.l_2 {
    private final int kind;
    private final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object j(Object param) {
        MainActivity a = activity;
        Object result = o2.u_2.a;
        LinearLayoutManager llm = null;
        switch (kind) {
            case 0: {
                // The argument must be a non-null Boolean. Unboxing null throws.
                boolean granted = (boolean) param;
                if (granted) {
                    x3.g_2.d(a, "default", null, null, new C3.a_2(a, 0));
                }
                break;
            }
            case 1: {
                String error = (String) param;
                // The error text is handed to the UI thread rather than shown here.
                a.runOnUiThread(new B0.f_2(a, 6, error));
                break;
            }
            case 2: {
                int index = (int) param;
                RecyclerView rv = a.contactsList;
                Object obj = null;
                f0.U_2 lm = rv.getLayoutManager();
                // Only a LinearLayoutManager can take the pending scroll. With any other layout
                // manager the call does nothing.
                if (lm instanceof LinearLayoutManager) {
                    obj = lm;
                }
                if (obj != null) {
                    llm = (LinearLayoutManager) obj;
                }
                if (llm != null) {
                    // Pending scroll to the index at offset 0, dropping any saved anchor.
                    llm.x = index;
                    llm.y = 0;
                    f0.C_2 c2 = llm.z;
                    if (c2 != null) {
                        c2.a = -1;
                    }
                    llm.o0();
                }
                break;
            }
            case 3: {
                a.runOnUiThread(new MainActivityRunnable(a, 5));
                break;
            }
            default: {
                a.runOnUiThread(new MainActivityRunnable(a, 3));
                break;
            }
        }
        // Every kind returns the unit value.
        return result;
    }
}
