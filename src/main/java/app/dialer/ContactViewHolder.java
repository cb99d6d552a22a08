/*
 * Caches the seven child views of a contact list row once, when the holder is created, so binding
 * code can set text, avatar and the action button without repeated lookups. Each cast assumes the
 * layout gives that id the matching widget type.
 */
package app.dialer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import dev.dradavan.app.R;
import androidx.recyclerview.widget.RecyclerView;

public final class ContactViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameText;

    public final TextView subtitleText;

    public final TextView detailText;

    public final TextView timeText;

    public final ImageView avatarImage;

    public final TextView statusText;

    public final MaterialButton actionButton;

    /**
     * A missing id yields null without error here; a wrong widget type throws ClassCastException
     * at construction.
     */
    public ContactViewHolder(View view) {

        super(view);

        View findViewById = view.findViewById(R.id.name);

        this.nameText = (TextView) findViewById;

        View findViewById2 = view.findViewById(R.id.subtitle);

        this.subtitleText = (TextView) findViewById2;

        View findViewById3 = view.findViewById(R.id.detail);

        this.detailText = (TextView) findViewById3;

        View findViewById4 = view.findViewById(R.id.time);

        this.timeText = (TextView) findViewById4;

        View findViewById5 = view.findViewById(R.id.avatar);

        this.avatarImage = (ImageView) findViewById5;

        View findViewById6 = view.findViewById(R.id.expand_status);

        this.statusText = (TextView) findViewById6;

        View findViewById7 = view.findViewById(R.id.action);

        this.actionButton = (MaterialButton) findViewById7;
    }
}
