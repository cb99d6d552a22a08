/*
 * Acts both as an activity-result callback and as a SupportSQLiteOpenHelper.Factory, reading the
 * untyped owner differently for each use. Kind 0 switches MainActivity's bottom navigation to
 * recents. Any other kind, on RESULT_OK, reloads the stored number into SettingsActivity's field
 * and registers it again. create treats the owner as a Context and builds a framework open helper
 * whose database lives in the no-backup directory.
 */
package app.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dev.dradavan.app.MainActivity;
import dev.dradavan.app.R;
import dev.dradavan.app.SettingsActivity;

/** Activity-result callback and database open-helper factory; {@code kind} selects the behaviour. */
public final class ResultHandler implements ActivityResultCallback, SupportSQLiteOpenHelper.Factory {
    private final int kind;
    private final Object owner;

    public ResultHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 3 is not handled separately in onActivityResult, so it takes the SettingsActivity
     * branch.
     */
    public ResultHandler() {
        this.kind = 3;
        this.owner = null;
    }

    @Override
    public void onActivityResult(Object result) {
        // The cast happens before the switch, so even kind 0, which ignores the result, needs an
        // ActivityResult.
        ActivityResult activityResult = (ActivityResult) result;
        Object owner = this.owner;
        switch (kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) owner;
                BottomNavigationView bottomNav = mainActivity.bottomNav;
                bottomNav.setSelectedItemId(R.id.nav_recents);
                return;
            }
            default: {
                // Only a successful result refreshes the number and
                // registers it again.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    SharedPreferences sharedPref = ((SettingsActivity) owner).getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
                    String myNumber = sharedPref.getString("my_number", null);
                    TextView textView = ((SettingsActivity) owner).numberText;
                    // A missing my_number entry shows as an empty field rather than as the text
                    // "null".
                    textView.setText(myNumber != null ? myNumber : "");
                    ((SettingsActivity) owner).registerNumber();
                }
                return;
            }
        }
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        Context context = (Context) owner;
        SupportSQLiteOpenHelper.Callback callback = configuration.callback;
        String name = configuration.name;
        // A null or empty name is rejected before any helper is built, because a database in the
        // no-backup directory needs a file name.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
        }
        // The two true flags ask for the no-backup directory and allow data loss during recovery;
        // owner, name and callback are passed through unchanged.
        return new FrameworkSQLiteOpenHelperFactory().create(new SupportSQLiteOpenHelper.Configuration(context, name, callback, true, true));
    }
}
