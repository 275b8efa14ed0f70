/*
 * A view that shows a bitmap and lets the user pinch to zoom and drag to pan. Picasso delivers the
 * bitmap through the Target callbacks into setImageBitmap, which resets touchMode to 1.
 * onTouchEvent turns gestures into touchMode, scale, pivot and drag deltas, then invalidates.
 * onDraw rebuilds drawMatrix from that state and writes back the resulting offset and displayed
 * size for the next event. The scale stays between minScale and four times minScale.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ZoomImageView extends View implements com.squareup.picasso.Target {
    public final Matrix drawMatrix = new Matrix();
    public Bitmap image;
    public int viewWidth, viewHeight;
    /**
     * lastTouchX and lastTouchY hold -1 when no drag is in progress. offsetX and offsetY are the
     * top-left corner of the drawn image in view pixels, and displayWidth and displayHeight are
     * its size on screen.
     */
    public float lastTouchX = -1f, lastTouchY = -1f, deltaX, deltaY, scale, minScale, offsetX, offsetY, displayWidth, displayHeight;
    public float scaleFactor, pivotX, pivotY;
    public double lastSpan;
    /**
     * 1 fits the image, 2 zooms in, 3 zooms out and 4 pans.
     */
    public int touchMode = 1;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // distance between the first two pointers
    public static double calculateSpacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(y * y + x * x);
    }

    @Override
    public final boolean equals(Object other) {
        // Two objects compare equal when an image is set and their hash codes match, which ties
        // equality to the current bitmap rather than to the view.
        return image != null && other != null && image.hashCode() == other.hashCode();
    }

    @Override
    public final int hashCode() {
        return image==null?-1:image.hashCode();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(image == null) return;
        switch (touchMode){
            case 1: //first draw
                drawMatrix.reset();
                // An image that already fits is drawn at natural size and centered; otherwise the
                // side that overflows more is fitted. For example, a 2000 by 1000 image in a 1000
                // by 800 view overflows by 1000 in width against 200 in height, so scale becomes
                // 0.5, the image shows at 1000 by 500, and offsetY is 150.
                if(image.getWidth()<=viewWidth && image.getHeight()<=viewHeight){
                    minScale = 1f;
                    scale = 1f;
                    offsetX = (viewWidth - image.getWidth()) /2f;
                    offsetY = (viewHeight - image.getHeight()) /2f;
                    displayWidth = image.getWidth();
                    displayHeight = image.getHeight();
                    drawMatrix.postTranslate(offsetX, offsetY);
                }else if((image.getWidth() - viewWidth > image.getHeight() - viewHeight)){
                    scale = minScale = viewWidth/(image.getWidth() * 1f);
                    drawMatrix.postScale(scale, scale);
                    offsetY = (viewHeight - image.getHeight() * scale)/2f;
                    displayWidth = image.getWidth()*scale;
                    displayHeight = image.getHeight()*scale;
                    drawMatrix.postTranslate(0f, offsetY);
                }else{
                    scale = minScale = viewHeight/(image.getHeight() *1f);
                    drawMatrix.postScale(scale, scale);
                    offsetX = (viewWidth - image.getWidth() * scale)/2f;
                    displayWidth = image.getWidth()*scale;
                    displayHeight = image.getHeight()*scale;
                    drawMatrix.postTranslate(offsetX, 0f);
                }
                canvas.drawBitmap(image, drawMatrix, null);
                return;
            case 2:
            case 3:
                drawMatrix.reset();
                drawMatrix.postScale(scale, scale);
                float scaledWidth = image.getWidth() * scale;
                float scaledHeight = image.getHeight() * scale;
                float l, t;
                if(displayWidth< viewWidth){
                    l = (viewWidth - scaledWidth)/2f;
                }else{
                    float o = offsetX*scaleFactor;
                    // Scales about the pinch midpoint. The image point under pivotX keeps its
                    // screen position, because the new left edge is pivotX minus scaleFactor times
                    // that point's distance from the old left edge.
                    l = pivotX * (1f - scaleFactor) + o;
                    // Clamping stops a gap from opening: the left edge may not move right of 0,
                    // and the right edge may not come inside the view.
                    if(l>0) l=0;
                    else if(viewWidth - l > scaledWidth){
                        l = viewWidth - scaledWidth;
                    }
                }
                if(displayHeight< viewHeight){
                    t = (viewHeight - scaledHeight)/2f;
                }else{
                    float o = offsetY*scaleFactor;
                    t = pivotY * (1f - scaleFactor) + o;
                    if(t>0) t=0;
                    else if(viewHeight - t > scaledHeight){
                        t = viewHeight - scaledHeight;
                    }
                }
                drawMatrix.postTranslate(l, t);
                offsetX = l;
                offsetY = t;
                displayWidth = scaledWidth;
                displayHeight = scaledHeight;
                canvas.drawBitmap(image, drawMatrix, null);
                return;
            case 4:
                drawMatrix.reset();
                // The drag deltas were already clamped in onTouchEvent. They are applied once here
                // and then cleared, so a redraw without a new move does not shift the image again.
                float offsetX2 = offsetX + deltaX;
                float offsetY2 = offsetY + deltaY;
                drawMatrix.postScale(scale, scale);
                drawMatrix.postTranslate(offsetX2, offsetY2);
                offsetX = offsetX2;
                offsetY = offsetY2;
                deltaX = 0;
                deltaY = 0;
                canvas.drawBitmap(image, drawMatrix, null);
                return;
        }
        canvas.drawBitmap(image, drawMatrix, null);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // While the image is unzoomed the parent may intercept touches and handle the gesture.
        // Once zoomed, the view keeps the touches for panning.
        if(minScale == scale){
            getParent().requestDisallowInterceptTouchEvent(false);  //not scrollable
        }else{
            getParent().requestDisallowInterceptTouchEvent(true);   //scrollable
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // The span of the two fingers is recorded when the second one lands, so the first
                // move has a value to compare against.
                if(event.getPointerCount() == 2){
                    lastSpan = calculateSpacing(event);
                }
                return true;
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                lastTouchX = -1;
                lastTouchY = -1;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the drag anchor is cleared, so the remaining
                // finger starts a new drag instead of jumping.
                if(event.getPointerCount() == 2){
                    lastTouchX = -1;
                    lastTouchY = -1;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    float x0 = event.getX(0);
                    float y0 = event.getY(0);
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);
                    pivotX = (x0 + x1)/2f;
                    pivotY = (y0 + y1)/2f;
                    double span = calculateSpacing(event);
                    if(span > lastSpan){
                        touchMode = 2;//zoom in
                    }else{
                        touchMode = 3;//zoom out
                    }
                    // A step is applied only if there is room to zoom in that direction, and
                    // lastSpan advances only when a step is applied. For example, with minScale
                    // 0.5 and scale 1.8, a span growing from 200 to 250 gives factor 1.25 and
                    // scale 2.25, which is clamped to 2.0.
                    if(touchMode == 2 && scale < 4 * minScale || touchMode == 3 && scale > minScale) {
                        scaleFactor = (float)(span / lastSpan); //scale factor since last event.
                        scale *= scaleFactor;
                        //border
                        if(scale > 4 * minScale){
                            scale = 4 * minScale;
                        }else if(scale<minScale){
                            scale = minScale;
                        }
                        invalidate();
                        lastSpan = span;
                    }
                }else if(event.getPointerCount() == 1){
                    float x = event.getX();
                    float y = event.getY();
                    if(lastTouchX == -1 && lastTouchY == -1){   //first move since the last touch ended
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    touchMode = 4;
                    deltaX = x - lastTouchX;
                    deltaY = y - lastTouchY;
                    // A drag that would open a gap on either side is cancelled on that axis by
                    // zeroing its delta, rather than stopped at the edge.
                    if (offsetX + deltaX > 0){
                        deltaX = 0;
                    }else if(viewWidth - (offsetX + deltaX) > displayWidth){
                        deltaX = 0;
                    }
                    if( offsetY + deltaY > 0){
                        deltaY = 0;
                    }else if(viewHeight - (offsetY + deltaY) > displayHeight){
                        deltaY = 0;
                    }
                    invalidate();
                    lastTouchX = x;
                    lastTouchY = y;
                }
        }
        return true;
    }

    /**
     * touchMode 1 makes the next draw refit the new bitmap and recompute minScale.
     */
    public void setImageBitmap(Bitmap bitmap){
        image = bitmap;
        touchMode = 1;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    // Picasso Target: the photo loaded for the pager or the replay is shown
    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {
    }
}
