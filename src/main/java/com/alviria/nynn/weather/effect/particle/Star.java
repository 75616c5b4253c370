/*
 * Star particle with id, bitmap index, start point, speed, birth time and life; the visible flag
 * sets alpha to 255 or 0, so hidden stars start fully transparent.
 */
package com.alviria.nynn.weather.effect.particle;

public class Star extends Particle {
    public boolean _visbile;

    public Star(long _id, int _bi, float x, float y,float _speedx, float _speedy,long _born,long _lf,boolean _vb) {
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
        _visbile = _vb;
        if(_vb)
            color().a = 255;
        else
            color().a = 0;
    }
}
