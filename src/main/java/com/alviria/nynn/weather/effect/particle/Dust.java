package com.alviria.nynn.weather.effect.particle;

public class Dust extends Particle {

    /**
     * _born is stored as the birth time and _lf as the life span.
     */
    public Dust(long _id, int _bi, float x, float y, float _speedx, float _speedy, long _born, long _lf) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
        speed().y = _speedy;
        this._id = _id;
        _borntime = _born;
        _life = _lf;
        // Full alpha from the start, as DustDayView draws with it (the default 1 left the first
        // pass invisible).
        color().a = 255;
    }

    /**
     * Same as the first constructor, plus a starting acceleration.
     */
    public Dust(long _id, int _bi, float x, float y, float _speedx, float _speedy, float _ASpeed_x, float _ASpeed_y, long _born, long _lf) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
        speed().y = _speedy;
        aspeed().x = _ASpeed_x;
        aspeed().y = _ASpeed_y;
        this._id = _id;
        _borntime = _born;
        _life = _lf;
        // Full alpha from the start, as DustDayView draws with it (the default 1 left the first
        // pass invisible).
        color().a = 255;
    }
}
