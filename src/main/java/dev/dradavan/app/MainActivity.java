package dev.dradavan.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher activity. While setup is not complete it hands over to the setup wizard, which
 * sets setup_complete when it finishes and starts this activity again.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getSharedPreferences("dradavan_config", MODE_PRIVATE).getBoolean("setup_complete", false)) {
            startActivity(new Intent().setClassName(this, "dev.dradavan.app.SetupWizardActivity"));
            finish();
        }
    }
}
