package com.fennorix.orange;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Screen that shows what the lite edition lacks. Opened with forceQuit (after the closing save),
 * leaving it closes the whole app.
 */
public class CodeBetterActivity extends AppCompatActivity {
    private boolean forceQuit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_better);

        //Initialize toolbar
        Toolbar myToolbar = findViewById(R.id.code_better_toolbar);
        setSupportActionBar(myToolbar);

        forceQuit = getIntent().getBooleanExtra("forceQuit", false);
    }

    @Override
    public void onBackPressed() {
        // The screen that started it has already finished, so the whole task is closed.
        if (forceQuit)
            finishAffinity();
        else
            finish();
    }
}
