/*
 * Dust-cloud particle with a bitmap index, a start point and a horizontal speed, created at full
 * alpha 255.
 */
package com.alviria.nynn.weather.effect.particle;

public class DustCloud extends Particle {
    public DustCloud(int _bi, float x, float y, float _speedx) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        color().a = 255;
        speed().x = _speedx;
    }
}
