package com.fennorix.orange;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Welcome screen shown once the first-run setup ends. MasterActivity starts the tour when it
 * returns, whatever the result.
 */
public class MaterialWelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_welcome);
    }

    public void finishWelcome(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
