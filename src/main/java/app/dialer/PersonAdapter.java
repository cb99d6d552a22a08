/*
 * Shows PersonRow items in a RecyclerView. The list lives in an AsyncListDiffer, which compares
 * each submitted list with the current one on a background thread and then reports inserts, moves
 * and changes to this adapter through AdapterListUpdateCallback. The adapter reads the differ's
 * committed list for both its count and binding, and selectedKeys decides which expandable rows
 * show their action button. Each bind sets visibility for every optional view and attaches new
 * listeners, so recycled holders carry nothing from an earlier row.
 */
package app.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import dev.dradavan.app.R;

import java.util.LinkedHashSet;
import java.util.List;

public final class PersonAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    /**
     * Owns the displayed list; the count and each bind must read its current list so that they
     * match the changes it has already reported.
     */
    public final AsyncListDiffer differ;

    /**
     * Keys of selected rows, kept in insertion order with duplicates ignored; a key only shows a
     * button when its row is also expandable.
     */
    public final LinkedHashSet selectedKeys;

    public PersonAdapter() {
        AdapterListUpdateCallback updateCallback = new AdapterListUpdateCallback(this);
        // Rows are the same row when their keys match, and unchanged when they are equal. The
        // config's own shared background executor runs the diffs.
        AsyncDifferConfig config = new AsyncDifferConfig.Builder<PersonRow>(new DiffUtil.ItemCallback<PersonRow>() {
            @Override
            public boolean areItemsTheSame(PersonRow oldRow, PersonRow newRow) {
                return oldRow.key.equals(newRow.key);
            }

            @Override
            public boolean areContentsTheSame(PersonRow oldRow, PersonRow newRow) {
                return oldRow.equals(newRow);
            }
        }).build();
        this.differ = new AsyncListDiffer(updateCallback, config);
        this.selectedKeys = new LinkedHashSet();
    }

    @Override
    public final int getItemCount() {
        // Counts the committed list, which changes only after a diff finishes, not when submitList
        // is called.
        return this.differ.getCurrentList().size();
    }

    @Override
    public final void onBindViewHolder(ContactViewHolder holder, int position) {
        // The position comes from RecyclerView and stays within getItemCount, since both read the
        // same current list.
        PersonRow row = (PersonRow) this.differ.getCurrentList().get(position);
        holder.nameText.setText(row.initials);
        holder.subtitleText.setText(row.title);
        holder.detailText.setText(row.subtitle);
        // A null or blank line is hidden rather than left empty.
        holder.detailText.setVisibility((row.subtitle == null || StringsKt.isBlank(row.subtitle)) ? View.GONE : View.VISIBLE);
        holder.timeText.setText(row.thirdLine);
        holder.timeText.setVisibility((row.thirdLine == null || StringsKt.isBlank(row.thirdLine)) ? View.GONE : View.VISIBLE);
        ImageView imageView = holder.avatarImage;
        Integer badgeRes = row.badgeRes;
        // With no badge, the image is hidden and its old drawable and tint are left in place,
        // because nothing on screen shows them.
        if (badgeRes == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(badgeRes.intValue());
            Integer badgeTint = row.badgeTint;
            if (badgeTint != null) {
                imageView.setColorFilter(badgeTint.intValue());
            } else {
                // Clearing is needed because a recycled holder would otherwise keep the tint from
                // the row it showed before.
                imageView.clearColorFilter();
            }
        }
        holder.statusText.setText(row.duration);
        holder.statusText.setVisibility((row.duration == null || StringsKt.isBlank(row.duration)) ? View.GONE : View.VISIBLE);
        // A selected key on a row whose expandable flag is false still shows no button, so
        // selection alone never expands a row.
        boolean expanded = row.expandable && this.selectedKeys.contains(row.key);
        holder.actionButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.actionButton.setOnClickListener(new ViewClickAction(1, row));
        // The listener receives the expanded state as it was at bind time, along with the adapter
        // and the holder.
        holder.itemView.setOnClickListener(new SelectionClickListener(row, expanded, this, holder));
        holder.itemView.setOnLongClickListener(new ClearLongClickListener(1, row));
    }

    @Override
    public final ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Row layout resource
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_person, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new ContactViewHolder(inflate);
    }

    /**
     * The diff runs in the background; commitCallback runs once the new list has become the
     * current one.
     */
    public final void submitList(List list, Runnable commitCallback) {
        this.differ.submitList(list, commitCallback);
    }
}
