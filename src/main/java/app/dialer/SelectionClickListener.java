/*
 * Handles taps on a person row. Expandable rows toggle a single selection in the adapter's
 * selectedKeys and refresh the affected rows, while other rows just run their own onClick.
 * wasChecked is the row's state captured when the listener was created, so a tap acts on that
 * value rather than re-reading the set.
 */
package app.dialer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class SelectionClickListener implements View.OnClickListener {

    public final boolean wasChecked;

    public final PersonAdapter adapter;

    public final ContactViewHolder holder;

    public final PersonRow row;

    public SelectionClickListener(PersonRow personRow, boolean wasChecked, PersonAdapter personAdapter, ContactViewHolder contactViewHolder) {

        this.row = personRow;

        this.wasChecked = wasChecked;

        this.adapter = personAdapter;

        this.holder = contactViewHolder;
    }

    @Override

    public final void onClick(View view) {

        PersonRow personRow = this.row;

        if (personRow.expandable) {

            boolean checked = this.wasChecked;

            PersonAdapter personAdapter = this.adapter;

            String key = personRow.key;

            // Deselecting removes the key and refreshes only this row.
            if (checked) {

                personAdapter.selectedKeys.remove(key);

            } else {

                // refresh the rows that were selected before, then select only this one
                for (String selectedKey : (LinkedHashSet<String>) personAdapter.selectedKeys) {

                    // Linear search of the current list for the row holding selectedKey. A key no
                    // longer in the list gives -1 and is skipped, and the break ends the search
                    // after one match.
                    List list = personAdapter.differ.getCurrentList();

                    Iterator it = list.iterator();

                    int position = 0;

                    while (true) {

                        if (it.hasNext()) {

                            if (!Objects.equals(((PersonRow) it.next()).key, selectedKey)) {

                                position++;

                                continue;
                            }
                        } else {

                            position = -1;
                        }

                        if (position != -1) {

                            personAdapter.notifyItemRangeChanged(position, 1);
                        }

                        break;
                    }
                }

                // Clearing before adding leaves at most one selected key.
                Set selected = personAdapter.selectedKeys;

                selected.clear();

                selected.add(key);
            }

            RecyclerView.ViewHolder viewHolder = this.holder;

            // This hand-built position stays -1 unless the holder is bound and attached to a
            // RecyclerView whose current adapter is the holder's binding adapter.
            int adapterPosition = -1;

            if (viewHolder.getBindingAdapter() != null) {

                RecyclerView recyclerView = (RecyclerView) viewHolder.itemView.getParent();

                if (recyclerView != null) {

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {

                        adapterPosition = recyclerView.getChildAdapterPosition(viewHolder.itemView);

                        if (adapterPosition == -1 || viewHolder.getBindingAdapter() != adapter) {

                            adapterPosition = -1;
                        }
                    }
                }
            }

            personAdapter.notifyItemRangeChanged(adapterPosition, 1);

        } else {

            // Non-expandable rows ignore selection entirely.
            personRow.onClick.invoke();
        }
    }
}
