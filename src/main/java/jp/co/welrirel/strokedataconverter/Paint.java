/*
 * Wraps a Graphics2D with pen settings (color, stroke width, cap, join, compositing mode,
 * antialiasing and dithering) and applies them only when something is drawn. The setters just
 * record values, and the BasicStroke is rebuilt whenever width, cap or join changes. Each drawLine
 * or drawQuad first calls setRenderingHint to push this object's settings onto the graphics.
 * Because of that, several Paint objects can take turns drawing on one Graphics2D.
 */
package jp.co.welrirel.strokedataconverter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.QuadCurve2D;


public class Paint {

    /**
     * All drawing goes here; the no-argument constructor leaves it null and nothing else sets it.
     */
    private Graphics2D mGraphics2D = null;
    /**
     * NONE (-1) marks join, width, cap and mode as unset; an unset mode falls into the SRC_OVER
     * branch when drawing.
     */
    private int mJoin = NONE;
    private float mWidth = NONE;
    private int mCap = NONE;
    private int mXfermode = NONE;
    private boolean mAntiAliasOn = false;
    private boolean mDitherEnable = false;
    /**
     * Stays null until join, cap and a positive width are all set; while null, the graphics keeps
     * whatever stroke it already had.
     */
    private BasicStroke mBasicStroke = null;
    private Color mColor = new Color(0);

    public static final int NONE = -1;

    public static final int JOIN_BEVEL = BasicStroke.JOIN_BEVEL;
    public static final int JOIN_ROUND = BasicStroke.JOIN_ROUND;
    public static final int CAP_ROUND = BasicStroke.CAP_ROUND;
    public static final int CAP_BUTT = BasicStroke.CAP_BUTT;
    public static final int XFERMODE_DST_ATOP = AlphaComposite.DST_ATOP;
    public static final int XFERMODE_CLEAR = AlphaComposite.CLEAR;
    public static final int XFERMODE_SRC_OVER = AlphaComposite.SRC_OVER;

    public Paint(){
    }

    public Paint(Graphics2D g){
        mGraphics2D = g;
    }

    public void setColor(Color color){
        mColor = color;
    }

    /**
     * Returns the packed ARGB int; for example, opaque red gives 0xFFFF0000.
     */
    public int getColor(){
        return mColor.getRGB();
    }

    public void setDither(boolean bool){
        mDitherEnable = bool;
    }
    public void setStrokeJoin(int joint){
        mJoin = joint;
        createStroke();
    }

    public void setStrokeCap(int cap){
        mCap = cap;
        createStroke();
    }

    public void setStrokeWidth(float width){
        mWidth = width;
        createStroke();
    }


    public float getStrokeWidth(){

        return mWidth;
    }

    public void setXfermode(int mode){
        mXfermode = mode;
    }
    public void setAntiAlias(boolean antiAlias ){
        mAntiAliasOn = antiAlias;
    }

    private void createStroke(){
        // Width must be above zero, so the initial NONE width or a width of 0 keeps the previous
        // stroke.
        if (mJoin != NONE && mWidth>0 && mCap != NONE ){
            mBasicStroke = new BasicStroke(mWidth, mCap, mJoin);
        }
    }

    public void drawLine(float x1,float y1, float x2, float y2){
        setRenderingHint();
        // Coordinates are truncated to int, so 3.9 draws at 3.
        mGraphics2D.drawLine((int)x1, (int)y1, (int)x2, (int)y2);
    }


    public void drawQuad(float x1,float y1, float ctrlx, float ctrly, float x2, float y2){
        setRenderingHint();
        mGraphics2D.draw(new QuadCurve2D.Float(x1, y1, ctrlx, ctrly, x2, y2));
    }



    private void setRenderingHint(){
   // Antialiasing is switched on only when the current hint is explicitly OFF, and switched off
   // only when it is explicitly ON.
   if( mAntiAliasOn ){
            if (mGraphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_OFF) {
            mGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
       }else{
            if (mGraphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON) {
                mGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
       }

   if(mDitherEnable){
            if (mGraphics2D.getRenderingHint(RenderingHints.KEY_DITHERING) != RenderingHints.VALUE_DITHER_ENABLE) {
             mGraphics2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            }
   }else{
            if (mGraphics2D.getRenderingHint(RenderingHints.KEY_DITHERING) == RenderingHints.VALUE_DITHER_ENABLE) {
                mGraphics2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
            }
    }
    // The composite is reset on every draw. Any unknown or unset mode uses plain source-over, and
    // DST_ATOP is applied at 50% alpha.
    switch(mXfermode){
        case XFERMODE_SRC_OVER:
        default:
            mGraphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
            break;
        case XFERMODE_DST_ATOP:
            mGraphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_ATOP,0.5f));
            break;
        case XFERMODE_CLEAR:
            mGraphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
            break;

    }

if(mBasicStroke != null){
     mGraphics2D.setStroke(mBasicStroke);
    }

// Color is set last so each draw uses this Paint's color, not the color left by another Paint on
// the same graphics.
mGraphics2D.setColor(mColor);

   }
}
