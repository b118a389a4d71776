/*
 * Draws a rotary knob from three images stacked at the same centred size: a fixed main image, a
 * rotor image that is rotated to show the position, and a static overlay on top. Main and rotor
 * each have on and off variants, which setState swaps. Touches run through a GestureDetector. A
 * scroll turns the finger's position into an angle around the centre, rotates the rotor and
 * reports a 0-100 level to the RotorListener. Angles between 150 and 210 degrees, the bottom of
 * the dial, are rejected.
 */
package com.cylaza.volumeup.fragment.equalizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RotorView extends RelativeLayout implements
        GestureDetector.OnGestureListener {

    interface RotorListener {
        void onRotorChanged(int level);
    }

    private boolean state = false;
    private RotorListener listener;
    private int rotorWidth = 0;
    private int rotorHeight = 0;

    private GestureDetector gestureDetector;

    private Bitmap rotorOnBitmap;
    private Bitmap rotorOffBitmap;
    private Bitmap mainOnBitmap;
    private Bitmap mainOffBitmap;
    private ImageView rotorImage;
    private ImageView mainImage;

    /**
     * Creates an interactive rotor/knob-view.
     * @param context The view's context
     * @param mainBitmapResOn the image to use for the "main" fixed area when on
     * @param mainBitmapResOff the image to use for the "main" fixed area when off
     * @param rotorBitmapResOn the image to use for the movable rotor area when on
     * @param rotorBitmapResOff the image to use for the movable rotor area when off
     * @param overlayRes the image to use for the static overlay
     * @param width wanted width of view
     * @param height wanted height of view
     */
    public RotorView( Context context, int mainBitmapResOn, int mainBitmapResOff,
                      int rotorBitmapResOn, int rotorBitmapResOff,
                      int overlayRes, int width, int height)
    {
        // Each on/off pair is scaled by the factor computed from its on bitmap, so both variants
        // are expected to share dimensions. Views are added in drawing order, which puts the
        // overlay on top.
        super(context);

        rotorWidth = width;
        rotorHeight = height;
        float scaleWidth;
        float scaleHeight;
        Matrix matrix;

        // init mainBitmap (fixed part on top of skin)
        Bitmap mainBitmapOn = BitmapFactory.decodeResource(context.getResources(), mainBitmapResOn);
        Bitmap mainBitmapOff = BitmapFactory.decodeResource(context.getResources(), mainBitmapResOff);
        scaleWidth = ((float)width / mainBitmapOn.getWidth());
        scaleHeight = ((float) height / mainBitmapOn.getHeight());
        matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        mainOnBitmap = Bitmap.createBitmap(mainBitmapOn, 0,0, mainBitmapOn.getWidth(), mainBitmapOn.getHeight(), matrix,true);
        mainOffBitmap = Bitmap.createBitmap(mainBitmapOff, 0,0, mainBitmapOff.getWidth(), mainBitmapOff.getHeight(), matrix,true);
        mainImage = new ImageView(context);
        mainImage.setImageBitmap(mainOnBitmap);
        RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(width, height);
        pars.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mainImage,pars);

        // init rotor (movable part on top of main bitmap)
        Bitmap bitmapRotorOn = BitmapFactory.decodeResource(context.getResources(), rotorBitmapResOn);
        Bitmap bitmapRotorOff = BitmapFactory.decodeResource(context.getResources(), rotorBitmapResOff);
        scaleWidth = ((float)width / bitmapRotorOn.getWidth());
        scaleHeight = ((float) height / bitmapRotorOn.getHeight());
        matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        rotorOnBitmap = Bitmap.createBitmap(bitmapRotorOn, 0,0, bitmapRotorOn.getWidth(), bitmapRotorOn.getHeight(), matrix,true);
        rotorOffBitmap = Bitmap.createBitmap(bitmapRotorOff, 0,0, bitmapRotorOff.getWidth(), bitmapRotorOff.getHeight(), matrix,true);

        rotorImage = new ImageView(context);
        rotorImage.setImageBitmap(rotorOnBitmap);
        RelativeLayout.LayoutParams pars2 = new RelativeLayout.LayoutParams(width, height);
        pars2.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rotorImage,pars2);

        // init top overlay (static overlay)
        ImageView overlayImage = new ImageView(context);
        // The overlay is not prescaled; the ImageView fits the resource into the width and height
        // given.
        overlayImage.setImageResource(overlayRes);
        RelativeLayout.LayoutParams pars3 = new RelativeLayout.LayoutParams(width, height);
        pars3.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(overlayImage,pars3);


        // Passing this view as the listener routes onDown, onScroll and the other callbacks below.
        gestureDetector = new GestureDetector(this.getContext(), this);
    }

    public void setListener(RotorListener listener) {
        this.listener = listener;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
        rotorImage.setImageBitmap(state? rotorOnBitmap : rotorOffBitmap);
        mainImage.setImageBitmap(state? mainOnBitmap : mainOffBitmap);
    }

    /**
     * Takes coordinates normalised to 0..1, moves the origin to the centre and returns -atan2(x,
     * y) in degrees, from -180 to 180. Callers pass 1 - x/width and 1 - y/height, so top centre
     * gives 0, the right edge 90, the left edge -90 and bottom centre -180; angles grow clockwise.
     */
    private float angleOf(float xPos, float yPos) {

        float x = xPos;
        float y = yPos;
        x-= 0.5f; // center
        y-= 0.5f; // center

        float angle = -(float)Math.toDegrees((Math.atan2(x, y)));

        return angle;
    }


    @Override
    public boolean onTouchEvent(MotionEvent me) {

        // Returning true once the detector handles an event keeps the rest of the touch stream
        // coming to this view.
        if (gestureDetector.onTouchEvent(me) ) {
            return true;
        }

        return super.onTouchEvent(me);
    }


    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true makes onTouchEvent claim ACTION_DOWN; without that the view would not
        // receive the moves that produce onScroll.
        double angle = angleOf(1f-event.getX()/getWidth(), 1f-event.getY()/getHeight());
        downAngle = (float)angle;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }



    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        double angle = angleOf(1f-event.getX()/getWidth(), 1f-event.getY()/getHeight());
        upAngle = (float)angle;
        float diff = 0;
        if(!Float.isNaN(downAngle) && !Float.isNaN(upAngle)) {
            diff = Math.abs(upAngle - downAngle);
        }
        return true;
    }

    private float downAngle;
    private float upAngle;

    /**
     * Expects angles in the 0..360 form produced by setRotorPercentage and onScroll. It shifts
     * those above 180 to negative and rotates the rotor about the view centre: 210 becomes -150.
     */
    public void setRotorPosAngle(float angle) {
        // angles strictly between 150 and 210 degrees are out of range
        if(!(angle>=210f || angle<=150f)) {
            return;
        }

        if(angle>180f) {
            angle = angle - 360f;
        }

        Matrix matrix = new Matrix();
        rotorImage.setScaleType(ImageView.ScaleType.MATRIX);   //required
        // The pivot uses integer halves of the size given to the constructor, which is also the
        // size of the prescaled rotor bitmap.
        matrix.postRotate(angle, rotorWidth / 2, rotorHeight / 2);
        rotorImage.setImageMatrix(matrix);
    }

    /**
     * Set the position of the rotor.
     * @param v new value 0-100
     */
    public void setRotorPercentage(int v) {

        // 0% = 210
        // 100% = 150
        int angle = (v*3) - 150;
        // Three degrees per percent, with 50% at the top: 50 gives 0, and 0 gives -150, wrapped to
        // 210. Inputs from 101 to 119 fall into the rejected gap and leave the rotor unchanged.
        if(angle<0) {
            angle = 360+angle; // wrap angle
        }
        setRotorPosAngle(angle);
    }


    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float v, float v1) {
        // Only the current point event1 is used; the start point and scroll distances are ignored.
        float angle1 = angleOf(1f-event1.getX()/getWidth(), 1f-event1.getY()/getHeight());

        if(!Float.isNaN(angle1)) {
            float wrappedAngle = angle1;
            if(angle1<0) {
                // angle -180 / 180 => 0 - 360 angle
                wrappedAngle = 360+angle1;
            }

            // These bounds are strict, so 150 and 210 are rejected here while setRotorPosAngle
            // would accept them.
            if(wrappedAngle>210f || wrappedAngle<150f) {
                setRotorPosAngle(wrappedAngle);

                RotorListener l = listener;
                if(l != null) {
                    // convert to 0-100%
                    float pos = (angle1+150);
                    // angle1 is still in -180..180 form: the right edge (90) gives 240/3 = 80, the
                    // top gives 50, and next to the gap -149 gives 0 and 149 gives 99.
                    l.onRotorChanged((int)(pos/3));
                }
                return true;
            }
        }
        // Rejected and NaN angles return false, so onTouchEvent falls through to the layout's
        // default handling.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }
}
