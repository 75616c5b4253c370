/*
 * Rain drop with a bitmap index, a start point, a vertical speed and a life; horizontal speed
 * stays 0.
 */
package com.alviria.nynn.weather.effect.particle;

public class Rain extends Particle {
    public Rain(int _bi, float x, float y,float _speedy,long _l) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().y = _speedy;
        _life = _l;
    }
}
