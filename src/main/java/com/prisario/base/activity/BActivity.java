package com.prisario.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's activities. Callers use the AppCompatActivity API only.
 */
public abstract class BActivity extends AppCompatActivity {
}
