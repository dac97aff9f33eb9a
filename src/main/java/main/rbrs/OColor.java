/*
 * Stores red, green, blue and alpha and packs them into an Android ARGB int; the three-argument
 * constructor makes the colour fully opaque.
 */
package main.rbrs;

import android.graphics.Color;

public class OColor {
	private int r;
	private int g;
	private int b;
	private int a;

	public OColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public OColor(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public int GetColor() {
		return Color.argb(a, r, g, b);
	}
}
