package com.privolor.keyboard.theme.supercolor.morethemes;

import androidx.appcompat.app.AppCompatActivity;

// The more-themes screen; Main only opens it, its content is not part of this code.
public class MoreThemesActivity extends AppCompatActivity {}
