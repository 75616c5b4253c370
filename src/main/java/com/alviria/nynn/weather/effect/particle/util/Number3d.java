package com.alviria.nynn.weather.effect.particle.util;

/**
 * A point or vector in three dimensions; the particles use x and y as pixels.
 */
public class Number3d {
    public float x;
    public float y;
    public float z;

    public Number3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
