/*
 * Holds the state shared by every weather particle: start point, position, speed, acceleration,
 * scale, rotation, colour, id, bitmap index, birth time and life. The accessors return the stored
 * objects themselves, so callers move a particle by writing position().x or position().y in place.
 * Subclasses only fill these fields in their constructors.
 */
package com.alviria.nynn.weather.effect.particle;

import com.alviria.nynn.weather.effect.particle.util.Color4;
import com.alviria.nynn.weather.effect.particle.util.Number3d;

public class Particle {
    private Number3d _origin=new Number3d(0, 0, 0);//起始位置
    private Number3d _position=new Number3d(0, 0, 0);//位置
    private Number3d _speed=new Number3d(0, 0, 0);//速度
    private Number3d _aspeed=new Number3d(0, 0, 0);//加速度
    private Number3d _scale=new Number3d(0, 0, 0);//缩放
    private Number3d _rotate=new Number3d(0, 0, 0);//旋转
    private Color4 _color= new Color4(0,0,0,1);
    public long _id=0;
    public int _bitmapIndex;
    public long _borntime=0;
    public long _life=0;//粒子寿命

    public Number3d origin(){
        return this._origin;
    }
    public Number3d position(){
        return this._position;
    }
    public Number3d speed(){
        return this._speed;
    }
    public Number3d aspeed(){
        return this._aspeed;
    }
    public Number3d scale(){
        return this._scale;
    }
    public Number3d rotate(){
        return this._rotate;
    }
    public Color4 color(){
        return this._color;
    }
    public int getBitmapIndex(){
        return this._bitmapIndex;
    }
}
