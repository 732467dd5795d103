/*
 * The fields are plain and serializable so a notification can travel in a Bundle; any of them may
 * be null.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import java.io.Serializable;

// A notification or in-app promo: "app_screen" actions name a screen, others may carry a url to open.
public class WaveNotification implements Serializable {
	public String action;
	public String screen;
	public String title;
	public String text;
	public String url;
}
