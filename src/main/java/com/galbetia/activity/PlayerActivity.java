/*
 * Inflates the player layout when created and holds no state or logic of its own.
 */
package com.galbetia.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galbetia.R;

public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
    }
}
