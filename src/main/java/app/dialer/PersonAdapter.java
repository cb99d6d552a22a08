package app.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.compat.CompatAdapter;
import app.config.AsyncDifferConfig;
import app.recycler.AsyncListDiffer;
import app.recycler.DiffRunnable;
import app.recycler.ExecutorHolder;
import app.recycler.ListChangeListener;
import app.recycler.RecyclerAdapter;
import app.recycler.ViewHolder;
import app.text.StringUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PersonAdapter extends RecyclerAdapter {
    public static final AppContainer Companion = new AppContainer();

    public final AsyncListDiffer differ;

    public final LinkedHashSet selectedKeys;

    public PersonAdapter() {
        ListChangeListener listener = new ListChangeListener(this);
        Object sentinel = AsyncListDiffer.SENTINEL;
        CompatAdapter updateCallback = new CompatAdapter(28, this);
        // Lazily creates the background executor shared by all differs.
        synchronized (ExecutorHolder.lock) {
            if (ExecutorHolder.diffExecutor == null) {
                ExecutorHolder.diffExecutor = Executors.newFixedThreadPool(2);
            }
        }
        ExecutorService executor = ExecutorHolder.diffExecutor;
        AsyncDifferConfig config = new AsyncDifferConfig(executor);
        this.differ = new AsyncListDiffer(updateCallback, config);
        this.differ.listeners.add(listener);
        // Keeps selected row keys in insertion order.
        this.selectedKeys = new LinkedHashSet();
    }

    @Override
    public final int getItemCount() {
        return this.differ.readOnlyList.size();
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int position) {
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        PersonRow row = (PersonRow) this.differ.readOnlyList.get(position);
        holder.nameText.setText(row.initials);
        holder.subtitleText.setText(row.title);
        holder.detailText.setText(row.subtitle);
        // 8 is View.GONE and 0 is View.VISIBLE. A null or blank line is hidden rather than left
        // empty.
        holder.detailText.setVisibility(StringUtils.isNullOrBlank(row.subtitle) ? 8 : 0);
        holder.timeText.setText(row.thirdLine);
        holder.timeText.setVisibility(StringUtils.isNullOrBlank(row.thirdLine) ? 8 : 0);
        ImageView imageView = holder.avatarImage;
        Integer badgeRes = row.badgeRes;
        // A null badge hides the image. When there is a badge but no tint, the filter is cleared
        // so a recycled view drops an earlier tint.
        if (badgeRes == null) {
            imageView.setVisibility(8);
        } else {
            imageView.setVisibility(0);
            imageView.setImageResource(badgeRes.intValue());
            Integer badgeTint = row.badgeTint;
            if (badgeTint != null) {
                imageView.setColorFilter(badgeTint.intValue());
            } else {
                imageView.clearColorFilter();
            }
        }
        holder.statusText.setText(row.duration);
        holder.statusText.setVisibility(StringUtils.isNullOrBlank(row.duration) ? 8 : 0);
        // The action button shows only for an expandable row whose key is in selectedKeys.
        boolean expanded = row.expandable && this.selectedKeys.contains(row.key);
        holder.actionButton.setVisibility(expanded ? 0 : 8);
        // Listeners are set again on each bind because a holder can be reused for another row.
        holder.actionButton.setOnClickListener(new ViewClickAction(1, row));
        holder.itemView.setOnClickListener(new SelectionClickListener(row, expanded, this, holder));
        holder.itemView.setOnLongClickListener(new ClearLongClickListener(1, row));
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Row layout resource
        View inflate = LayoutInflater.from(parent.getContext()).inflate(2131427449, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new ContactViewHolder(inflate);
    }

    /**
     * The generation is raised on every call, including the early returns, and the background diff
     * receives it.
     */
    public final void submitList(List list, Runnable commitCallback) {
        AsyncListDiffer asyncListDiffer = this.differ;
        int generation = asyncListDiffer.maxScheduledGeneration + 1;
        asyncListDiffer.maxScheduledGeneration = generation;
        List oldList = asyncListDiffer.list;
        // When the same list instance is passed again, nothing is diffed and the callback runs at
        // once.
        if (list == oldList) {
            commitCallback.run();
            return;
        }
        // The first list skips diffing and is reported as a single insert of all rows at position
        // 0.
        if (oldList == null) {
            asyncListDiffer.list = list;
            asyncListDiffer.readOnlyList = Collections.unmodifiableList(list);
            asyncListDiffer.updateCallback.onInserted(0, list.size());
            asyncListDiffer.dispatchCurrentListChanged(commitCallback);
            return;
        }
        ((Executor) asyncListDiffer.config.backgroundExecutor).execute(new DiffRunnable(asyncListDiffer, oldList, list, generation, commitCallback));
    }
}
