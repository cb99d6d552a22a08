package app.threading;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;

/**
 * Kind 0 posts to the given WorkManagerTaskExecutor's main thread; kind 1 posts to a main-looper
 * Handler. Tasks are always queued, never run inline.
 */
public final class MainThreadExecutor implements Executor {

    public final int kind;

    public final Object target;

    public MainThreadExecutor(WorkManagerTaskExecutor taskExecutor) {
        this.kind = 0;
        this.target = taskExecutor;
    }

    public MainThreadExecutor() {
        this.kind = 1;
        this.target = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                ((WorkManagerTaskExecutor) this.target).getMainThreadExecutor().execute(runnable);
                return;
            default:
                ((Handler) this.target).post(runnable);
                return;
        }
    }
}
