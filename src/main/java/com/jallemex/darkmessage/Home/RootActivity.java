package com.jallemex.darkmessage.Home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jallemex.darkmessage.R;

public final class RootActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
    }
}
