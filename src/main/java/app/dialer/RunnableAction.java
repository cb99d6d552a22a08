package app.dialer;

import android.view.View;

import dev.dradavan.app.MainActivity;

import java.util.ArrayList;

/**
 * kind 0 updates MainActivity's call panel. Kind 1 passes an update to every listener in a
 * registry.
 */
public final class RunnableAction implements Runnable {
    public final int kind;
    public final boolean flag;
    public final Object target;
    public final Object payload;

    public RunnableAction(View view, MainActivity mainActivity, boolean z) {
        this.kind = 0;
        this.flag = z;
        this.target = mainActivity;
        this.payload = view;
    }

    public RunnableAction(v0.f_2 listenerRegistry, D0.j_2 updatePayload) {
        this.kind = 1;
        this.target = listenerRegistry;
        this.payload = updatePayload;
        // Kind 1 always passes false to its listeners.
        this.flag = false;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object target = this.target;
        boolean flag = this.flag;
        Object payload = this.payload;
        switch (i) {
            case 0:
                MainActivity.updateCallPanel((View) payload, (MainActivity) target, flag);
                break;
            default:
                v0.f_2 listenerRegistry = (v0.f_2) target;
                D0.j_2 updatePayload = (D0.j_2) payload;
                // Iterates j while holding the registry's k lock, and calls each listener with
                // that lock held.
                synchronized (listenerRegistry.k) {
                    for (v0.c_2 listener : (ArrayList<v0.c_2>) listenerRegistry.j) {
                        listener.e(updatePayload, flag);
                    }
                }
                break;
        }
    }
}
