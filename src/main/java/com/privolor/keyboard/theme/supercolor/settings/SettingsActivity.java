package com.privolor.keyboard.theme.supercolor.settings;

import androidx.appcompat.app.AppCompatActivity;

// The settings screen; Main only opens it, its content is not part of this code.
public class SettingsActivity extends AppCompatActivity {}
