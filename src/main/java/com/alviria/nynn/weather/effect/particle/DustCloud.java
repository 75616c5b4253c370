package com.alviria.nynn.weather.effect.particle;

public class DustCloud extends Particle {
    public DustCloud(int _bi, float posx, float posy, float _speedx) {
        _bitmapIndex = _bi;
        float x = posx;
        float y = posy;
        origin().x = x;
        origin().y = y;
        position().x = x;
        position().y = y;
        // Alpha 255 replaces the default of 1 that Particle sets.
        color().a = 255;
        speed().x = _speedx;
    }
}
