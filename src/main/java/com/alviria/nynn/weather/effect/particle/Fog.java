/*
 * Fog particle holding a bitmap index, a start point and a horizontal speed; alpha keeps
 * Particle's default.
 */
package com.alviria.nynn.weather.effect.particle;

public class Fog extends Particle {

    public Fog(int _bi, float x, float y, float _speedx) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
    }
}
