/*
 * Reacts to each finished edit of the search field by showing the clear button only while text is
 * present and re-filtering the contacts with the whole query; the before and during hooks do
 * nothing.
 */
package app.dialer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import dev.dradavan.app.MainActivity;

public final class SearchTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public final View clearButton;

    public SearchTextWatcher(View clearButton, MainActivity activity) {

        this.clearButton = clearButton;
        this.activity = activity;
    }

    @Override

    public final void afterTextChanged(Editable editable) {

        // A null Editable is treated as an empty query, which hides the button and filters with
        // "".
        String query = editable != null ? editable.toString() : null;

        if (query == null) {

            query = "";
        }

        this.clearButton.setVisibility(query.length() == 0 ? View.GONE : View.VISIBLE);

        this.activity.filterContacts(query);
    }

    @Override

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
