package com.alviria.nynn.weather.effect.particle;

public class Dust extends Particle {

    /**
     * _bz is stored as the birth time and _lf as the life span.
     */
    public Dust(long _id, int _bi, float posx, float posy, float _speedx, float _speedy, long _bz, long _lf) {
        _bitmapIndex = _bi;
        float x = posx;
        float y = posy;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
        speed().y = _speedy;
        this._id = _id;
        _borntime = _bz;
        _life = _lf;
        // Full alpha from the start, as DustDayView draws with it (the default 1 left the first
        // pass invisible).
        color().a = 255;
    }

    /**
     * Same as the first constructor, plus a starting acceleration.
     */
    public Dust(long _id, int _bi, float posx, float posy, float _speedx, float _speedy, float _ASpeed_x, float _ASpeed_y, long _bz, long _lf) {
        _bitmapIndex = _bi;
        float x = posx;
        float y = posy;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
        speed().y = _speedy;
        aspeed().x = _ASpeed_x;
        aspeed().y = _ASpeed_y;
        this._id = _id;
        _borntime = _bz;
        _life = _lf;
        // Full alpha from the start, as DustDayView draws with it (the default 1 left the first
        // pass invisible).
        color().a = 255;
    }
}
