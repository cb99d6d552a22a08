/*
 * Runs one small MainActivity view update on the UI thread, chosen by kind. Several kinds only
 * re-post another UiRunnable to a list view's queue so the real work happens in a later message.
 * Kind 0 scrolls history to the top and then posts 4, 9 posts 12, 10 posts 11, and every unlisted
 * kind posts 2. The remaining kinds refresh scroll bars, labels, call buttons, the selected tab,
 * the contacts fast scroller, or the peer header and timer when a call exists.
 */
package app.dialer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;
import app.runtime.ActiveCall;
import dev.dradavan.app.MainActivity;
import dev.dradavan.app.MiniScrollBar;

/** UI update on MainActivity, selected by kind. */
public final class UiRunnable implements Runnable {
    /**
     * Kinds 0 to 12 have their own branches. Every other value takes the default branch.
     */
    public final int kind;
    public final MainActivity activity;

    public UiRunnable(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                RecyclerView recyclerView = mainActivity.historyList;
                // A null on either read of historyList ends in the same uninitialized-property
                // exception.
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                    RecyclerView recyclerView2 = mainActivity.historyList;
                    if (recyclerView2 != null) {
                        // Posted rather than run inline, so the history scroll bar is updated in a
                        // later message, after the scroll request.
                        recyclerView2.post(new UiRunnable(mainActivity, 4));
                        return;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("historyList");
                throw null;
            case 1:
                MainActivity mainActivity2 = this.activity;
                // Same guard as the contacts load: an activity that is closing keeps its old data.
                if (!mainActivity2.isFinishing() && !mainActivity2.isDestroyed()) {
                    // Used after a failed contacts load. Empty collections and an empty query give
                    // an empty list instead of stale data.
                    mainActivity2.contacts = Collections.emptyList();
                    mainActivity2.starredNumbers = Collections.emptySet();
                    mainActivity2.filterContacts("");
                    return;
                }
                return;
            case 2:
                MainActivity mainActivity3 = this.activity;
                RecyclerView recyclerView3 = mainActivity3.speedDialList;
                if (recyclerView3 != null) {
                    MiniScrollBar miniScrollBar = mainActivity3.speedDialScrollBar;
                    if (miniScrollBar != null) {
                        // Both the list and its scroll bar must exist; if either is missing, run
                        // throws with that property's name.
                        MainActivity.updateScrollBar(recyclerView3, miniScrollBar);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("speedDialScrollBar");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("speedDialList");
                throw null;
            case 3:
                MainActivity mainActivity4 = this.activity;
                // Kinds 3 and 5 both refresh the own-number label first and then call
                // updateTorStatus.
                mainActivity4.updateMyNumberLabel();
                mainActivity4.updateTorStatus();
                return;
            case 4:
                MainActivity mainActivity5 = this.activity;
                RecyclerView recyclerView4 = mainActivity5.historyList;
                if (recyclerView4 != null) {
                    MiniScrollBar miniScrollBar2 = mainActivity5.historyScrollBar;
                    if (miniScrollBar2 != null) {
                        MainActivity.updateScrollBar(recyclerView4, miniScrollBar2);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("historyScrollBar");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("historyList");
                throw null;
            case 5:
                MainActivity mainActivity6 = this.activity;
                mainActivity6.updateMyNumberLabel();
                mainActivity6.updateTorStatus();
                return;
            case 6:
                this.activity.updateCallButtons();
                return;
            case 7:
                this.activity.refreshSelectedTab();
                return;
            case 8:
                MainActivity mainActivity7 = this.activity;
                // Without an active connection, the peer header and the timer are left as they
                // are.
                if (ActiveCall.connection != null) {
                    mainActivity7.updatePeerHeader();
                    mainActivity7.updateCallTimer();
                    return;
                }
                return;
            case 9:
                MainActivity mainActivity8 = this.activity;
                View view = mainActivity8.speedDialList;
                if (view != null) {
                    // Posting to the speed-dial list's queue runs kind 12, the scroll-bar update,
                    // after work already queued on that view.
                    view.post(new UiRunnable(mainActivity8, 12));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("speedDialList");
                throw null;
            case 10:
                MainActivity mainActivity9 = this.activity;
                View view2 = mainActivity9.contactsList;
                if (view2 != null) {
                    // Kind 11 refreshes the contacts fast scroller after work already queued on
                    // the contacts list.
                    view2.post(new UiRunnable(mainActivity9, 11));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("contactsList");
                throw null;
            case 11:
                this.activity.updateContactsFastScroller();
                return;
            case 12:
                MainActivity mainActivity10 = this.activity;
                RecyclerView recyclerView5 = mainActivity10.speedDialList;
                if (recyclerView5 != null) {
                    MiniScrollBar miniScrollBar3 = mainActivity10.speedDialScrollBar;
                    if (miniScrollBar3 != null) {
                        MainActivity.updateScrollBar(recyclerView5, miniScrollBar3);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("speedDialScrollBar");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("speedDialList");
                throw null;
            default:
                MainActivity mainActivity11 = this.activity;
                View view3 = mainActivity11.speedDialList;
                if (view3 != null) {
                    // The default branch re-posts kind 2, which updates the speed-dial scroll bar
                    // in the same way as kind 12.
                    view3.post(new UiRunnable(mainActivity11, 2));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("speedDialList");
                throw null;
        }
    }
}
