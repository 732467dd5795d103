package com.privolor.keyboard.theme.supercolor.customization;

import androidx.appcompat.app.AppCompatActivity;

// The keyboard customization screen; Main only opens it, its content is not part of this code.
public class CustomizationActivity extends AppCompatActivity {}
