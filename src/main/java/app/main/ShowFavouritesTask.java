package app.main;

import dev.dradavan.app.MainActivity;

import java.util.List;

/** Shows the speed dial on the UI thread once the favourites' names are resolved. */
public final class ShowFavouritesTask implements Runnable {
    public final MainActivity activity;
    public final List favourites;

    public ShowFavouritesTask(MainActivity activity, List favourites) {
        this.activity = activity;
        this.favourites = favourites;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.showSpeedDial(favourites);
        }
    }
}
