package com.alviria.nynn.weather.effect.particle;

public class HailStone extends Particle {
    public float _height;
    /**
     * -1 is the starting value of _disappearstart before any other value is set.
     */
    public long _disappearstart=-1;

    /**
     * Only vertical acceleration is set; x acceleration stays 0.
     */
    public HailStone(int _bi, float x, float y,float _speedx, float _speedy, float aspeed_y, float _h) {
        _bitmapIndex = _bi;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        speed().x = _speedx;
        speed().y = _speedy;
        aspeed().y = aspeed_y;
        _height = _h;
        // Full alpha from the start, as the hail views draw with it (the default 1 left the first
        // pass invisible).
        color().a = 255;
    }
}
