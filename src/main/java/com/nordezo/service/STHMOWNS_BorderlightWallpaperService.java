/*
 * Live wallpaper that draws a rotating three-colour border around the screen edge, with rounded
 * corners and an optional notch, over an optional background image, and blacks out everything
 * outside that outline. While visible, each draw posts itself again to the handler, so frames
 * repeat until hidden or destroyed. Each showing grows the border in after a short delay. The
 * keyguard state checked every frame blends width, image saturation and brightness between locked
 * and unlocked values. A preference listener rebuilds the outline when shape settings change and
 * reloads the image when an import sets hasnewimage.
 */
package com.nordezo.service;

import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;

import com.nordezo.edgelightingwithnotificationroundedcorner.R;
import com.nordezo.model.STHMOWNS_ImageProvider;

public class STHMOWNS_BorderlightWallpaperService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new BorderlightWallpaperEngine();
	}

	private class BorderlightWallpaperEngine extends Engine {

		/**
		 * Normal unlock blend length; the fast one is used when the unlock comes within 200 ms of
		 * being shown.
		 */
		private static final int UNLOCK_ANIMATION_MILLIS = 500;
		private static final int UNLOCK_ANIMATION_FAST_MILLIS = 120;
		private static final int ANIMATION_DELAY_MILLIS = 300;
		private static final int ANIMATION_MILLIS = 1000;

		private boolean rotated;
		private boolean visible;
		private boolean locked;
		private boolean unlockedInstantly;
		private int surfaceWidth;
		private int surfaceHeight;
		private SurfaceHolder holder;
		/**
		 * Posted after every frame while visible, giving a continuous redraw loop on the main
		 * thread.
		 */
		private Runnable drawWallpaper = new DrawRunnable();
		private Handler handler = new Handler();
		private Path path;
		private Path invPath;
		private Paint borderPaint;
		private Paint blackFillPaint;
		private SweepGradient grad;
		private ColorMatrix cm;
		private ColorMatrix darken;
		private ColorMatrixColorFilter colorFilter;
		private Bitmap backgroundImage;
		private Paint imagePaint;
		private long showTime = 0;
		private long unlockTime = 0;
		private SharedPreferences prefs;
		private SharedPreferences.OnSharedPreferenceChangeListener listener;
		int colorOne;
		int colorTwo;
		int colorThree;
		/**
		 * Filled once in onCreate; colour changes are not watched by the listener, so they only
		 * take effect with a new engine.
		 */
		int[] colors = new int[3];

		@Override
		@Nullable
		@RequiresApi(27)
		public WallpaperColors onComputeColors() {
			// Reports colours taken from the app icon drawable, not from the border or the image.
			return WallpaperColors.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			this.holder = surfaceHolder;
			prefs = getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", MODE_PRIVATE);
			listener = new PreferenceChangeListener();
			prefs.registerOnSharedPreferenceChangeListener(listener);
			colorOne = prefs.getInt("color_one", Color.BLUE);
			colorTwo = prefs.getInt("color_two", Color.YELLOW);
			colorThree = prefs.getInt("color_three", Color.RED);
			colors[0] = colorOne;
			colors[1] = colorTwo;
			colors[2] = colorThree;
		}

		/**
		 * Paints, gradient and outline depend on surface size, so all of them are rebuilt here on
		 * every size or orientation change.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			super.onSurfaceChanged(surfaceHolder, format, width, height);
			// in landscape the canvas is rotated, so the surface sides are swapped
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				surfaceWidth = height;
				surfaceHeight = width;
				rotated = true;
			} else {
				surfaceWidth = width;
				surfaceHeight = height;
				rotated = false;
			}

			blackFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			blackFillPaint.setStyle(Paint.Style.FILL);
			blackFillPaint.setColor(Color.BLACK);

			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(Color.WHITE);

			imagePaint = new Paint();
			imagePaint.setColor(Color.WHITE);
			cm = new ColorMatrix();
			darken = new ColorMatrix();
			cm.postConcat(darken);
			colorFilter = new ColorMatrixColorFilter(cm);
			imagePaint.setColorFilter(colorFilter);
			// The sweep is centred on the surface, and draw rotates it about that same centre.
			grad = new SweepGradient(surfaceWidth/2, surfaceHeight/2, colors, null);
			borderPaint.setShader(grad);

			makePath();
			// bg.png is loaded here, so a flag left by an import made while no engine ran is
			// cleared; the next import's write of true then counts as a change.
			prefs.edit().putBoolean("com.example.borderlight.hasnewimage", false).apply();
			updateBackgroundImage();
		}

		/**
		 * Builds the outline clockwise in relative moves. It starts on the right edge below the
		 * top corner and runs across the top, down the left side and along the bottom, then
		 * closes. The surface is padded by one pixel on each side, so the outline sits just
		 * outside the visible edge.
		 */
		private void makePath() {
			float radiusTop = prefs.getInt("com.example.borderlight.radiustop", 0);
			float radiusBottom = prefs.getInt("com.example.borderlight.radiusbottom", 0);
			float notchHeight = prefs.getInt("com.example.borderlight.notchheight", 0);
			// The stored value is doubled, so a setting of 100 gives a 200 px notch.
			float notchWidth = 2 * prefs.getInt("com.example.borderlight.notchwidth", 0);
			float notchRadiusTop = prefs.getInt("com.example.borderlight.notchradiustop", 0);
			float notchRadiusBottom = prefs.getInt("com.example.borderlight.notchradiusbottom", 0);
			float notchFullness = ((float) prefs.getInt("com.example.borderlight.notchfullnessbottom", 0)) / 100;

			float w = surfaceWidth + 2, h = surfaceHeight + 2;
			float lineWidth = w - (2 * radiusTop);
			// Example: width 1080 and radiusTop 40 give w 1082, lineWidth 1002 and, with a 200 px
			// notch, notchOffset 401. The notch segments add back to -1002, so the path ends where
			// the plain top line would.
			float notchOffset = (lineWidth - notchWidth) / 2;
			// Fullness 0 to 100 shrinks the control offset from the full bottom radius to 0.
			// Radius 20 at fullness 50 gives 10; at 100 the control point sits straight below, a
			// plain rounded corner.
			float notchBottomEdgeCurveSize = (1 - notchFullness) * notchRadiusBottom;

			path = new Path();
			path.moveTo(w - 1, -1 + radiusTop);
			path.rQuadTo(0, -radiusTop, -radiusTop, -radiusTop);
			// The notch is left out when rotated, since it belongs to the portrait top edge.
			if (rotated || !prefs.getBoolean("com.example.borderlight.enablenotch", false)) {
				path.rLineTo(-lineWidth, 0);
			} else {
				path.rLineTo(-notchOffset + notchRadiusTop, 0);
				path.rQuadTo(-notchRadiusTop, 0, -notchRadiusTop, notchRadiusTop);
				path.rLineTo(0, notchHeight - notchRadiusTop - notchRadiusBottom);
				path.rQuadTo(-notchBottomEdgeCurveSize, notchRadiusBottom -
						notchBottomEdgeCurveSize, -notchRadiusBottom, notchRadiusBottom);
				path.rLineTo(-notchWidth + notchRadiusBottom + notchRadiusBottom, 0);
				path.rQuadTo(notchBottomEdgeCurveSize - notchRadiusBottom,
						-notchBottomEdgeCurveSize, -notchRadiusBottom, -notchRadiusBottom);
				path.rLineTo(0, -notchHeight + notchRadiusTop + notchRadiusBottom);
				path.rQuadTo(0, -notchRadiusTop, -notchRadiusTop, -notchRadiusTop);
				path.rLineTo(-notchOffset + notchRadiusTop, 0);
			}
			path.rQuadTo(-radiusTop, 0, -radiusTop, radiusTop);
			path.rLineTo(0, h - (radiusTop + radiusBottom));
			path.rQuadTo(0, radiusBottom, radiusBottom, radiusBottom);
			path.rLineTo(w - (radiusBottom + radiusBottom), 0);
			path.rQuadTo(radiusBottom, 0, radiusBottom, -radiusBottom);
			path.rLineTo(0, -(h - (radiusTop + radiusBottom)));
			path.close();

			invPath = new Path(path);
			// Inverse even-odd fills everything outside the outline, which covers the rounded
			// corners, the notch and the outer half of the stroke.
			invPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
		}

		private void draw() {
			if(visible){
				updateLockState();
				// In landscape the canvas is rotated -90 degrees and shifted down by surfaceWidth,
				// which holds the real height. A portrait point (x, y) lands at (y, surfaceWidth -
				// x), so the portrait-built outline fits the landscape surface.
				Canvas c = holder.getSurface().lockHardwareCanvas();
				if(rotated) {
					Matrix m = new Matrix();
					m.preRotate(-90);
					m.postTranslate(0, surfaceWidth);
					c.setMatrix(m);
				}

				// Milliseconds since shown, minus the 300 ms delay, so it is negative during the
				// delay. It also drives the gradient angle.
				int ctm = (int) ((System.nanoTime() - (showTime + (ANIMATION_DELAY_MILLIS * 1000000))) / 1000000);
				int alphaTime = Math.max(Math.min(ctm, ANIMATION_MILLIS), 0);
				// alphaTime is clamped to 0..1000. The overshoot curve starts at 0, briefly passes
				// 1 and settles at 1, so the border stays hidden through the delay and then grows
				// in with a small bounce.
				float scale = new OvershootInterpolator().getInterpolation((float) alphaTime / (float)ANIMATION_MILLIS);
				float width = lerp(prefs.getInt("com.example.borderlight.bordersizelockscreen", 20),
						prefs.getInt("com.example.borderlight.bordersize", 20), unlockProgress()) * scale;

				c.drawColor(0, PorterDuff.Mode.CLEAR);
				if(backgroundImage != null && prefs.getBoolean("com.example.borderlight.enableimage", false)){
					// Centres the image; one larger than the surface gets negative offsets and is
					// cropped on both sides.
					float offsetX = (surfaceWidth - backgroundImage.getWidth()) / 2;
					float offsetY = (surfaceHeight - backgroundImage.getHeight()) / 2;
					// A stored desaturation of 50 gives saturation 0.5; 100 gives greyscale.
					float satLocked = 1f - (float)prefs.getInt("com.example.borderlight.imagedesaturationlocked", 50) / 100f;
					float satUnlocked = 1f - (float)prefs.getInt("com.example.borderlight.imagedesaturationunlocked", 50) / 100f;
					float visibilityLocked = prefs.getInt("com.example.borderlight.imagevisibilitylocked", 50) / 100f;
					float visibilityUnlocked = prefs.getInt("com.example.borderlight.imagevisibilityunlocked", 50) / 100f;
					float visibility = lerp(visibilityLocked, visibilityUnlocked, unlockProgress());

					cm.setSaturation(lerp(satLocked, satUnlocked, unlockProgress()));
					// Scales red, green and blue by the visibility factor and leaves alpha alone,
					// so 0.5 halves brightness.
					darken.setScale(visibility, visibility, visibility, 1);
					cm.postConcat(new ColorMatrix(darken));
					imagePaint.setColorFilter(new ColorMatrixColorFilter(cm));
					c.drawBitmap(backgroundImage, offsetX, offsetY, imagePaint);
				}
				float cycleSpeed = prefs.getInt("com.example.borderlight.cyclespeed", 10);
				// Speed 10 divides by 11^1.3, about 22.6, turning roughly 44 degrees a second;
				// speed 20 divides by 1, turning 1000 degrees a second.
				float angle = (float) (ctm / Math.pow(21.0 - cycleSpeed, 1.3));
				Matrix g = new Matrix();
				g.preRotate(angle, surfaceWidth/2, surfaceHeight/2);
				grad.setLocalMatrix(g);
				borderPaint.setStrokeWidth(width);
				// Skips the stroke while the width is zero, as during the start delay.
				if(width > 0.001f) {
					c.drawPath(path, borderPaint);
				}
				// Drawn last so the mask covers the image and stroke outside the outline.
				c.drawPath(invPath, blackFillPaint);
				holder.getSurface().unlockCanvasAndPost(c);

				handler.post(drawWallpaper);
			}
		}

		private void updateBackgroundImage(){
			backgroundImage = (new STHMOWNS_ImageProvider()).getImage(getApplicationContext());
		}

		/**
		 * 0 while locked, 1 when shown already unlocked, otherwise the time since unlock over the
		 * blend length. 60 ms into a 500 ms blend gives 0.12.
		 */
		private float unlockProgress(){
			if(locked){
				return 0;
			}
			if(unlockedInstantly){
				return 1;
			}
			// 200000000 ns is 200 ms between being shown and unlocking.
			if(unlockTime - showTime < 200000000){
				return Math.min(1, (((float)((System.nanoTime() - unlockTime) / 1000000))) / UNLOCK_ANIMATION_FAST_MILLIS);
			} else {
				return Math.min(1, (((float)((System.nanoTime() - unlockTime) / 1000000))) / UNLOCK_ANIMATION_MILLIS);
			}
		}

		private float lerp(float a, float b, float t) {
			return a + t * (b - a);
		}

		/**
		 * unlockTime is only stamped on the locked-to-unlocked change, so later frames do not
		 * restart the blend.
		 */
		private void updateLockState(){
			KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
			if(keyguardManager.inKeyguardRestrictedInputMode()) {
				locked = true;
			} else if(locked){
				locked = false;
				unlockTime = System.nanoTime();
			}
		}

		@Override
		public void onVisibilityChanged(boolean isVisible) {
			visible = isVisible;
			if(isVisible){
				// Resetting showTime restarts the delayed grow-in every time the wallpaper
				// appears.
				showTime = System.nanoTime();
				updateLockState();
				// Shown while unlocked, the unlocked look applies at once; shown while locked,
				// unlockProgress reads 0 until the unlock and then animates to 1.
				unlockedInstantly = !locked;
				if(unlockedInstantly){
					unlockTime = 0;
				}
				handler.post(drawWallpaper);
			} else {
				// Removing the pending frame stops the loop; draw also does nothing while not
				// visible.
				handler.removeCallbacks(drawWallpaper);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(drawWallpaper);
			// The listener is held in a field because the preferences framework keeps only a weak
			// reference to it.
			prefs.unregisterOnSharedPreferenceChangeListener(listener);
		}

		class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Any shape setting rebuilds both outline paths; the next frame uses them.
				if (key.equals("com.example.borderlight.enablenotch") ||
						key.equals("com.example.borderlight.radiustop") ||
						key.equals("com.example.borderlight.radiusbottom") ||
						key.equals("com.example.borderlight.notchwidth") ||
						key.equals("com.example.borderlight.notchheight") ||
						key.equals("com.example.borderlight.notchradiustop") ||
						key.equals("com.example.borderlight.notchradiusbottom") ||
						key.equals("com.example.borderlight.notchfullnessbottom")) {
					synchronized (this) {
						makePath();
					}
				} else if (key.equals("com.example.borderlight.hasnewimage") &&
						prefs.getBoolean("com.example.borderlight.hasnewimage", false)){
					// Clearing the flag fires this listener again with false, which is ignored,
					// and lets the next import's true count as a change.
					prefs.edit().putBoolean("com.example.borderlight.hasnewimage", false).apply();
					updateBackgroundImage();
				}
			}
		}

		class DrawRunnable implements Runnable {
			@Override
			public void run() {
				draw();
			}
		}
	}
}
