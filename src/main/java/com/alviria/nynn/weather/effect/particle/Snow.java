/*
 * Snow particle whose four constructors all set a bitmap index, a start point and x and y speeds.
 * Each longer form adds, in order, a life, then a birth time, then an alpha written to color().a.
 * Without the alpha form, the colour keeps Particle's default.
 */
package com.alviria.nynn.weather.effect.particle;

public class Snow extends Particle {

    public Snow(int _bi, float x, float y,float _speedx, float _speedy) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
        speed().y = _speedy;
    }

    public Snow(int _bi, float x, float y,float _speedx, float _speedy,long _l) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
        speed().y = _speedy;
        _life = _l;
    }

    /**
     * In this form the birth time comes before the life, unlike the two-argument order of the form
     * above.
     */
    public Snow(int _bi, float x, float y,float _speedx, float _speedy,long _born,long _l) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
        speed().y = _speedy;
        _borntime = _born;
        _life = _l;
    }

    public Snow(int _bi, float x, float y,float _speedx, float _speedy,long _born,long _l,short alpha) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
        speed().y = _speedy;
        color().a = alpha;
        _borntime = _born;
        _life = _l;
    }
}
