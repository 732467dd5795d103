package com.privolor.keyboard.theme.supercolor.callscreen;

import androidx.appcompat.app.AppCompatActivity;

// The call-screen carousel; Main only opens it, its content is not part of this code.
public class CallscreensCarouselActivity extends AppCompatActivity {}
