package com.privolor.keyboard.theme.supercolor.help;

import androidx.appcompat.app.AppCompatActivity;

// The help screen; Main only opens it, its content is not part of this code.
public class HelpActivity extends AppCompatActivity {}
