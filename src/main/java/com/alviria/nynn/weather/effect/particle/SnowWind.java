/*
 * Wind-blown snow particle with a bitmap index, a start point, speeds on two axes and a separate
 * _timelast value.
 */
package com.alviria.nynn.weather.effect.particle;

public class SnowWind extends Particle {
    public long _timelast;
    public SnowWind(int _bi, float x, float y,float _speedx, float _speedy,long _tl) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;

        speed().x = _speedx;
        speed().y = _speedy;
        _timelast = _tl;
    }
}
