/*
 * Halo particle holding a bitmap index, a start point and both a horizontal and a vertical speed.
 */
package com.alviria.nynn.weather.effect.particle;

public class Halo extends Particle {
    public Halo(int _bi, float x, float y, float _speedx,float _speedy) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;

        speed().x = _speedx;
        speed().y = _speedy;
    }
}
