/*
 * A plain holder with two public string fields and no behavior.
 */
package com.privolor.livewallpaper.data;

// A paired app in the server config: a live wallpaper (shortname) or a call screen (video_url).
public class AppAttrib {
	public String shortname;
	public String video_url;
}
