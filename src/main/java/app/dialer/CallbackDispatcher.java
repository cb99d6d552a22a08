/*
 * Implements four single-argument Kotlin callbacks in one class: the kind given to the constructor
 * picks the branch in invoke and fixes what the untyped target must be. Kind 0 needs an
 * IncomingCallActivity, kind 1 a List of PersonRow, kind 2 a Function0, and any other kind a
 * Collection. If kind and target do not match, the first call fails with a ClassCastException.
 */
package app.dialer;


import dev.dradavan.app.IncomingCallActivity;

import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import java.util.Collection;

/**
 * Single-argument callbacks; {@code kind} selects the behaviour and how {@code target} is used.
 */
public final class CallbackDispatcher implements Function1 {
    private final int kind;
    private final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1) {
        Object t = target;
        switch (kind) {
            case 0: {
                return IncomingCallActivity.onCallerUpdated((IncomingCallActivity) t, (String) p1);
            }
            case 1: {
                int position = (Integer) p1;
                List data = (List) t;
                // An index outside 0..size-1 gives null, so the label falls back to "" instead of
                // throwing; for example, position 5 on a 3-item list returns "".
                PersonRow item = position >= 0 && position < data.size() ? (PersonRow) data.get(position) : null;
                String str = null;
                Character ch;
                // Only the first character of the title is kept, so "Anna" becomes "A"; an empty
                // or null title returns "".
                if (item != null && (str = item.title) != null) {
                    ch = str.length() == 0 ? null : Character.valueOf(str.charAt(0));
                    if (ch != null) {
                        str = String.valueOf(ch.charValue());
                    }
                }
                return str == null ? "" : str;
            }
            case 2: {
                return ((Function0) t).invoke();
            }
            default: {
                Collection collection = (Collection) t;
                return p1 == collection ? "(this Collection)" : String.valueOf(p1);
            }
        }
    }
}
