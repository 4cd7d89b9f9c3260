/*
 * A view that draws one bitmap which the user can pan with one finger and pinch to zoom, and then
 * clips it to a mask image. The first draw after a new bitmap picks the smallest scale that still
 * covers the view. Each later draw clamps the pan offset so no empty area shows. onSizeChanged
 * must supply the view size before that first draw counts. getCroppedBitmap reuses the same offset
 * and scale to cut out the visible region of the source bitmap.
 */
package com.nordezo.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.nordezo.edgelightingwithnotificationroundedcorner.R;

public class STHMOWNS_Clock_PanZoomViewDraw extends View{
	public static final String TAG = STHMOWNS_Clock_PanZoomViewDraw.class.getCanonicalName();
	
	private Bitmap bitmap;
	private float mLastTouchX;
	private float mLastTouchY;
	
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Pan offset in bitmap units. It is applied twice per draw, by translate and again by
	 * drawBitmap, so the image actually moves by 2 × mPosX.
	 */
	private float mPosX;
	private float mPosY;
	
	private int mActivePointerId = INVALID_POINTER_ID;
	private ScaleGestureDetector mScaleDetector;
	private float mScaleFactor = 1.f;
	
	
	private boolean firstDraw=true;
	private boolean panEnabled=true;
	private boolean zoomEnabled=true;
	
	private float viewWidth;
	private float viewHeight;
	/**
	 * Scale at which the bitmap just covers the view. Zoom is never allowed below it when drawing.
	 */
	private float minScaleFactor;

	Bitmap mMask= null;

	public STHMOWNS_Clock_PanZoomViewDraw(Context context) {
		super(context);
		setup();
	}

	public STHMOWNS_Clock_PanZoomViewDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public STHMOWNS_Clock_PanZoomViewDraw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	
	private void setup() {
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

		// A software layer renders this view offscreen, so the DST_IN mask below composes only
		// with this view's own pixels.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		resetZoom();
		resetPan();
		// Forces onDraw to recompute minScaleFactor for the new bitmap's size.
		firstDraw=true;
		invalidate();
	}
	public Bitmap getImageBitmap()
	{
		return bitmap;
	}
	public Bitmap getBitmap() {
		return getImageBitmap();
	}

	public void resetZoom() {
		mScaleFactor=1f;
	}

	public void resetPan() {
		mPosX=0;
		mPosY=0;
	}

	public void setImageDrawable(Drawable drawable) {
		// Expects a BitmapDrawable; any other drawable fails the cast.
		setImageBitmap(((BitmapDrawable)drawable).getBitmap());
	}

	public BitmapDrawable getImageDrawable() {
		return new BitmapDrawable(getContext().getResources(), this.bitmap);
	}
	public BitmapDrawable getDrawable() {
		return getImageDrawable();
	}
	
	
	float canvasHeight;
	float canvasWidth;
	
	@Override
	public void onDraw(Canvas canvas) {
	     
		if(bitmap==null)
		{
			Log.w(TAG, "nothing to draw - bitmap is null");
			super.onDraw(canvas);
			return;
		}

		if(firstDraw && bitmap.getHeight()>0 && bitmap.getWidth()>0)
		{
			// Takes the larger ratio so both sides cover the view. Example: for a 1000×1000 view
			// and a 2000×1000 bitmap, max(0.5, 1.0) = 1.0.
			minScaleFactor= Math.max(this.viewWidth/bitmap.getWidth(), this.viewHeight/bitmap.getHeight());
			Log.d(TAG, "minScaleFactor: "+minScaleFactor);
			mScaleFactor=minScaleFactor;
			mPosY=0;
			mPosX=0;
			firstDraw=false;
		}
		
		// Pinching can go as low as 0.1. This lifts it back, for example 0.3 becomes 0.5 when the
		// cover scale is 0.5.
		mScaleFactor=Math.max(mScaleFactor,minScaleFactor);
		
		canvasHeight=canvas.getHeight();
		canvasWidth=canvas.getWidth();
		
		canvas.save();		
		
		// Because the offset counts twice, 2·minX = viewWidth/scale − bitmapWidth lines the
		// bitmap's right edge up with the view. Example: view 1000, bitmap 2000, scale 1 gives
		// minX = −500, so the bitmap shifts −1000. A maximum of 0 keeps the left edge at the view
		// edge.
		int minX=(int)((viewWidth/mScaleFactor-this.bitmap.getWidth())/2f);
		int minY=(int)((viewHeight/mScaleFactor-this.bitmap.getHeight())/2f);
		int maxX=0;
		int maxY=0;
		
		Log.d(TAG, "minX: "+minX+ " maxX: "+maxX+" minY: "+minY+ " maxY: "+maxY);
		
		if(this.mPosX>maxX)
			this.mPosX=maxX;
		if(this.mPosX<minX)
			this.mPosX=minX;

		if(this.mPosY>maxY)
			this.mPosY=maxY;
		if(this.mPosY<minY)
			this.mPosY=minY;
		
		
		canvas.scale(mScaleFactor, mScaleFactor);
		canvas.translate(this.mPosX, this.mPosY);
		super.onDraw(canvas);
		
		canvas.drawBitmap(this.bitmap, this.mPosX, this.mPosY, null);
		canvas.restore();


		// Keep only the parts of the image covered by the mask
		Paint paint2 = new Paint();
		paint2.setFilterBitmap(false);
		paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paint2.setAntiAlias(true);
		// Loaded lazily from resources unless setMask supplied one first. It is drawn after
		// restore, so it is unscaled and anchored at the view's top-left.
		if (mMask==null) {
			mMask= BitmapFactory.decodeResource(getResources(), R.drawable.mask);
		}

		canvas.drawBitmap(mMask,0,0,paint2);
		paint2.setXfermode(null);

		
	}

	public void setMask(Bitmap mask) {
		mMask=mask;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// The scale detector sees every event while zoom is on. Panning is skipped during a pinch.
		if(zoomEnabled)
			mScaleDetector.onTouchEvent(ev);
		
		 if (panEnabled) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                mLastTouchX = x;
                mLastTouchY = y;
                mActivePointerId = ev.getPointerId(0);
	    	        break;
	            }

	            case MotionEvent.ACTION_MOVE: {
	                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
	                final float x = ev.getX(pointerIndex);
	                final float y = ev.getY(pointerIndex);


	                if (!mScaleDetector.isInProgress())
	                {
	                    final float dx = x - mLastTouchX;
	                    final float dy = y - mLastTouchY;

	                    // Halving the drag matches the doubled offset in onDraw, so the image
	                    // follows the finger one to one on screen.
	                    float spedUpX =dx/(mScaleFactor*2f);
	                    float spedUpY =dy/(mScaleFactor*2f);

	                    mPosX+=spedUpX;
	                    mPosY+=spedUpY;

	                    Log.v(TAG, "moving by " + spedUpX + "," + spedUpY + " mScaleFactor: "+mScaleFactor);
	                    invalidate();
	                }

	                mLastTouchX = x;
	                mLastTouchY = y;
	                break;
	            }

	            case MotionEvent.ACTION_UP: {
	                mActivePointerId = INVALID_POINTER_ID;
	                break;
	            }

	            case MotionEvent.ACTION_CANCEL: {
	                mActivePointerId = INVALID_POINTER_ID;
	                break;
	            }

	            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // When the tracked finger lifts, tracking moves to the other pointer and its
                    // position becomes the new reference, so the image does not jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
	                break;
	            }
	        }        
    }      
        // Always claims the event so that later move and up events keep arriving.
        return true;
	}
	
	
	private class ScaleListener	extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
		        mScaleFactor *= detector.getScaleFactor();		        
		        // Clamped to [0.1, 5]. onDraw then raises it to minScaleFactor if needed.
		        mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
		        
		        invalidate();
	            return true;
	    }
	}

	public boolean isPanEnabled() {

	return panEnabled;
	}

	public void setPanEnabled(boolean isEnabled) {
	this.panEnabled = isEnabled;
	}

	public boolean isZoomEnabled() {
	return zoomEnabled;
	}

	public void setZoomEnabled(boolean isEnabled) {
	this.zoomEnabled = isEnabled;
	}
	
	public Bitmap getCroppedBitmap()
	{
		return getCroppedBitmap(0, 0);
	}
	
	public Bitmap getCroppedBitmap(int width,int height) {
		
		// The offset is doubled to match the drawn shift and negated to give a start point in the
		// source bitmap. Width and height are the view size divided by the scale, so the crop
		// matches what is visible before the mask is applied.
		int origX= -1*2*(int)mPosX;
		int origY= -1*2*(int)mPosY;
			
		int width2 = (int)(this.viewWidth/mScaleFactor);
		int height2 = (int)(this.viewHeight/mScaleFactor);
		
		Log.e(TAG, "origX: "+origX+" origY: "+origY+" width: "+width2+" height: "+height2+" outputWidth: "+width+" outputHeight: "+height+"getLayoutParams().width: "+getLayoutParams().width+" getLayoutParams().height: "+getLayoutParams().height);
		
		Bitmap croppedBitmap=Bitmap.createBitmap(this.bitmap, origX, origY, width2, height2);
		// A non-positive size returns the crop at source resolution. That is how the no-argument
		// overload works.
		if(width>0 && height>0)
		croppedBitmap=Bitmap.createScaledBitmap(croppedBitmap, width, height, true);
		
		return croppedBitmap;
	}	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		// Stored only here, so until the first layout the cover scale is computed from zero sizes.
		viewHeight=h;
		viewWidth=w;
	}
}
