package com.jallemex.darkmessage.Generic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jallemex.darkmessage.R;

public final class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
    }
}
