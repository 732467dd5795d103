package com.privolor.keyboard.theme.supercolor.test;

import androidx.appcompat.app.AppCompatActivity;

// The hidden debug panel; Main only opens it, its content is not part of this code.
public class MainControlPanel extends AppCompatActivity {}
