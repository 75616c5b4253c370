package com.alviria.nynn.weather.effect.particle.util;

/**
 * A colour with alpha, each part on a 0-255 scale (a is handed to Paint.setAlpha).
 */
public class Color4 {
    public int r;
    public int g;
    public int b;
    public int a;

    public Color4(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
