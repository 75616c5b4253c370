/*
 * Cloud particle that stores a bitmap index, a start point and a horizontal-only speed.
 */
package com.alviria.nynn.weather.effect.particle;

public class Cloudy extends Particle {
    public Cloudy(int _bi, float x, float y, float _speedx) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
    }
}
