package com.privolor.keyboard.theme.supercolor.wallpaper;

import androidx.appcompat.app.AppCompatActivity;

// The wallpaper screen; Main only opens it, its content is not part of this code.
public class WallpaperActivity extends AppCompatActivity {}
