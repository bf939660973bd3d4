/*
 * Holds one stroke point as two float coordinates set once in the constructor, with no setters; it
 * is serialized inside each Stroke's position list.
 */
package jp.co.welrirel.psnb.hwcanvas;

import java.io.Serializable;

/**
 * One point of a stroke, in canvas pixels.
 */
public class Position implements Serializable {

    private static final long serialVersionUID = 1L;

    private float mX;
    private float mY;

    public Position(float x, float y){
        mX = x;
        mY = y;
    }

    public float getX(){
        return mX;
    }

    public float getY(){
        return mY;
    }
}
