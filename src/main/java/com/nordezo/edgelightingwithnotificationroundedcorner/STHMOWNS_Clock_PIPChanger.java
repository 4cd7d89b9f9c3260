/*
 * Builds a clock face over a photo and saves the result. On first run the dial, hand and mask
 * bitmaps come from bundled resources and are scaled to the screen; after that they are decoded
 * from Base64 strings kept in preferences. setImages shows the photo masked in a pan/zoom view,
 * puts a blurred screen-sized copy behind it, and starts HandsTicker, which redraws the hands once
 * a second. Tapping apply runs ApplyTask: it snapshots the composed frame on the UI thread,
 * encodes the bitmaps to preferences in the background, clears the first-run flag and closes the
 * screen.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordezo.custom.STHMOWNS_Clock_PanZoomViewDraw;
import com.nordezo.model.STHMOWNS_Clock_PrefManager;
import com.nordezo.utils.STHMOWNS_Clock_Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class STHMOWNS_Clock_PIPChanger extends Activity implements
		View.OnClickListener {

	Bitmap clockmask = null;
	/**
	 * Reference width for getResize: an asset as wide as this value ends up as wide as the screen.
	 */
	public static final int ASPECT_HEIGHT = 600;

	int finalWidth;
	int finalHeight;
	FrameLayout.LayoutParams params;
	ImageView hands;
	/**
	 * The mask handed to img_photo and saved by ApplyTask; clockmask is only the first-run source
	 * for it.
	 */
	Bitmap bitmapmask = null;
	STHMOWNS_Clock_PrefManager settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sthmowns_pip_clock_pipchanger);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findviewByID();
	}

	STHMOWNS_Clock_PanZoomViewDraw img_photo;
	Bitmap bit_photo;
	Bitmap bit;
	ImageView clock_apply;
	FrameLayout thumb;
	Bitmap dialpad;
	Bitmap hours;
	Bitmap minutes;
	Bitmap seconds;
	DisplayMetrics om;
	STHMOWNS_Clock_PrefManager prefmanager;
	int screen_width;
	int screen_height;
	String path;
	Handler handler = new Handler();
	Runnable runner = new HandsTicker();
	Bitmap blurrer;
	ImageView img_back_blur;
	ImageView img_dialpad;

	/**
	 * getBitmap, called from setImages, must fill dialpad and clockmask before they are used.
	 * getResize or getResizedBitmap calls getScreenSize, which sets screen_width before it is used
	 * for the layout params.
	 */
	public void findviewByID() {
		settings = STHMOWNS_Clock_PrefManager.getInstance(this);
		bit_photo = STHMOWNS_Clock_Utils.saveBit;
		prefmanager = new STHMOWNS_Clock_PrefManager(this);
		img_photo = findViewById(R.id.image);
		
		clock_apply = findViewById(R.id.clock_apply);
		thumb = findViewById(R.id.thumb);
		img_dialpad = findViewById(R.id.img_dialpad);
		hands = findViewById(R.id.hands);
		img_back_blur = findViewById(R.id.img_back_blur);
		cal = Calendar.getInstance();

		setImages();
		clock_apply.setOnClickListener(this);
	}

	protected void drawHands() {
		// The hand angles below come from wall-clock time read here on every tick.
		cal.setTime(new Date());
		// This is the canvas we draw on

		Bitmap bitmap = Bitmap.createBitmap(dialpad.getWidth(),
				dialpad.getHeight(), Bitmap.Config.ARGB_8888);
		int cc_x = dialpad.getWidth() / 2;
		int cc_y = dialpad.getHeight() / 2;
		Canvas canvas = new Canvas(bitmap);

		// Rotate clock for hours
		canvas.save();

		float secs = cal.get(Calendar.SECOND);
		float mins = cal.get(Calendar.MINUTE);
		float hrs = cal.get(Calendar.HOUR_OF_DAY);
		// GET images for clocks separately
		// without it it is scaled to device resolution
		Drawable hours_img = new BitmapDrawable(this.getResources(), hours);
		Drawable minutes_img = new BitmapDrawable(this.getResources(), minutes);
		Drawable seconds_img = new BitmapDrawable(this.getResources(), seconds);

		// HOUR_OF_DAY is 0 to 23, so 15 gives 450 degrees, which points the same way as 90 (three
		// o'clock). Minutes are not added, so the hour hand moves only on the whole hour.
		canvas.rotate(hrs / 12 * 360, cc_x, cc_y);
		int width = hours_img.getIntrinsicWidth();
		int height = hours_img.getIntrinsicHeight();
		// Each hand image is centred on the dial centre, so it must be drawn pointing at twelve
		// with its pivot in the middle of the image.
		hours_img.setBounds(cc_x - width / 2, cc_y - height / 2, cc_x + width
				/ 2, cc_y + height / 2);
		hours_img.draw(canvas);
		// restore undoes this rotation so the next hand starts from zero instead of adding to it.
		canvas.restore();

		// Rotate the canvas
		canvas.save();
		// For example, 15 minutes gives 15 / 60 * 360 = 90 degrees.
		canvas.rotate(mins / 60 * 360, cc_x, cc_y);
		width = minutes_img.getIntrinsicWidth();
		height = minutes_img.getIntrinsicHeight();

		minutes_img.setBounds(cc_x - width / 2, cc_y - height / 2, cc_x + width
				/ 2, cc_y + height / 2);
		minutes_img.draw(canvas);
		canvas.restore();

		// Rotate the canvas
		canvas.save();
		canvas.rotate(secs / 60 * 360, cc_x, cc_y);
		width = seconds_img.getIntrinsicWidth();
		height = seconds_img.getIntrinsicHeight();
		seconds_img.setBounds(cc_x - width / 2, cc_y - height / 2,
				cc_x + width / 2, cc_y + height / 2);

		seconds_img.draw(canvas);
		canvas.restore();

		hands.setImageBitmap(bitmap);

	}

	private void setImages() {

		getBitmap();
		
		if (settings.getIsFirst()) {
			bitmapmask = clockmask;
		} else
			bitmapmask = decodeBase64(settings.getMask());
		
		// Passing false stretches the photo to the full screen size without keeping its aspect
		// ratio, and the blur is then applied to that copy.
		blurrer = createBitmap_ScriptIntrinsicBlur( getResizedBitmap(bit_photo, false),
				25f);		
		img_back_blur.setImageBitmap(blurrer);
		
		
		img_photo.setMask(bitmapmask);
		
		params = new FrameLayout.LayoutParams(screen_width, screen_width);
		params.gravity = Gravity.CENTER;
		img_photo.setLayoutParams(params);
		
		
		img_photo.setImageBitmap(bit_photo);
		img_dialpad.setImageBitmap(dialpad);
		
		// The first hand redraw happens one second after setup; HandsTicker then repeats it.
		handler.postDelayed(runner, 1000);
	}

	/**
	 * Only the three pure rotation values of the EXIF orientation tag are handled; any other value
	 * returns the input unchanged. A rotated result recycles the input, so callers must not use it
	 * afterwards.
	 */
	private static Bitmap rotateImageIfRequired(Bitmap img, String selectedImage)
			throws IOException {
		ExifInterface ei = new ExifInterface(selectedImage);
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return rotateImage(img, 90);
		case ExifInterface.ORIENTATION_ROTATE_180:
			return rotateImage(img, 180);
		case ExifInterface.ORIENTATION_ROTATE_270:
			return rotateImage(img, 270);
		default:
			return img;
		}
	}

	private static Bitmap rotateImage(Bitmap img, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
				img.getHeight(), matrix, true);
		img.recycle();
		return rotatedImg;
	}

	/**
	 * Returns null if the query yields no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		String result = null;
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			result = cursor.getString(column_index);
		}
		cursor.close();
		return result;
	}

	private Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Stores the string returned by MediaStore in the path field and parses it into the
		// returned Uri.
		path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
				inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Unlike rotateImage, this keeps the source bitmap alive.
	 */
	public static Bitmap rotate(final Bitmap bitmap, final int degrees) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final Matrix matrix = new Matrix();
		matrix.setRotate(degrees);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	@SuppressWarnings("deprecation")
	public int getCameraPhotoOrientation(Context context, Uri imageUri,
			String imagePath) {
		// Stays 0 for a normal orientation, for unhandled tag values and when reading EXIF throws.
		int rotate = 0;
		try {
			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

			Log.i("RotateImage", "Exif orientation: " + orientation);
			Log.i("RotateImage", "Rotate value: " + rotate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	@SuppressLint("NewApi")
	private Bitmap createBitmap_ScriptIntrinsicBlur(Bitmap src, float r) {

		// blur radius must be within (0, 25]
		if (r <= 0) {
			r = 0.1f;
		} else if (r > 25) {
			r = 25.0f;
		}

		// The output has the same size as src, so both allocations share one shape for forEach.
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);

		RenderScript rs = RenderScript.create(this);

		Allocation input = Allocation.createFromBitmap(rs, src);
		Allocation output = Allocation.createFromBitmap(rs, bitmap);

		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));
		blur.setInput(input);
		blur.setRadius(r);
		blur.forEach(output);
		output.copyTo(bitmap);
		// destroy runs only after copyTo has moved the result into the Java bitmap.
		rs.destroy();

		return bitmap;
	}

	public Bitmap getResizedBitmap(Bitmap bm, boolean scale) {
		getScreenSize();
		
		// scale true fits the image to the screen width. If that is too tall, it fits to the
		// height and centres on a transparent screen-sized canvas instead. For example, on a
		// 1080x1920 screen, 1000x2000 becomes 1080x2160, which is too tall, so it is drawn at
		// 960x1920 with x offset (1080-960)/2 = 60.
		if(scale){
			Bitmap localbmp = Bitmap.createScaledBitmap(bm, screen_width,
					(int) (bm.getHeight() * ((float) screen_width / bm
							.getWidth())), false);
			
			if(screen_height < localbmp.getHeight()){
				
				Bitmap localbmp1 = Bitmap.createScaledBitmap(bm,
						(int) (bm.getWidth() * ((float) screen_height / bm
								.getHeight())), screen_height, false);
				
				int gap = screen_width - localbmp1.getWidth();

				Bitmap doubleBitmap = Bitmap.createBitmap(screen_width, screen_height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(doubleBitmap);
				canvas.drawBitmap(localbmp1, gap/2, 0, null);
				canvas.save();
				
				return doubleBitmap;
				
			}
			
			
			
			
			}
		return Bitmap.createScaledBitmap(bm, screen_width, // first
				screen_height, false);

	}

	private void getScreenSize() {
		om = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(om);
		screen_width = om.widthPixels;
		screen_height = om.heightPixels;
	}

	public Bitmap getResize(Bitmap output) {
		getScreenSize();
		
		BitmapDrawable abd = new BitmapDrawable(getResources(), output);
		int img_width = abd.getIntrinsicWidth();
		int img_height = abd.getIntrinsicHeight();

		// Keeps the aspect ratio with integer math: on a 1080-wide screen, a 300x400 image gives
		// 1080*300/600 = 540 wide and 400*540/300 = 720 high.
		finalWidth = (screen_width * img_width) / ASPECT_HEIGHT;

		finalHeight = (img_height * finalWidth) / img_width;

		return Bitmap.createScaledBitmap(output, finalWidth, finalHeight, false);

	}

	private void getBitmap() {

		// Stored dial and hands were already scaled before they were saved, so they are not
		// resized again. The stored dial is the composed snapshot that ApplyTask saved.
		if (settings.getIsFirst()) {
			dialpad = getResize(BitmapFactory.decodeResource(getResources(),
					R.drawable.dialpad));
			hours = getResize(BitmapFactory.decodeResource(getResources(),
					R.drawable.hours));
			minutes = getResize(BitmapFactory.decodeResource(getResources(),
					R.drawable.minutes));
			seconds = getResize(BitmapFactory.decodeResource(getResources(),
					R.drawable.seconds));

			try {
				clockmask = getBitmapFromAsset("Theme", 0, "mask.png");
				clockmask = getResize(clockmask);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {

			dialpad = decodeBase64(settings.getCreatedDialPad());
			hours = decodeBase64(settings.getHours());
			minutes = decodeBase64(settings.getMinutes());
			seconds = decodeBase64(settings.getSecond());
			// On later runs setImages reads the stored mask instead, so this clockmask is not
			// shown there.
			clockmask = getResize(BitmapFactory.decodeResource(getResources(),
					R.drawable.mask));
		}
	}

	private Bitmap getBitmapFromAsset(String path, int position,
			String strName) throws IOException {
		AssetManager assetManager = getAssets();

		InputStream istr = null;
		try {
			// position is zero-based, so 0 opens Theme/clock_1/mask.png.
			istr = assetManager.open(path + "/" + "clock_" + (position + 1)
					+ "/" + strName);// folder name
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		if (istr != null)
			istr.close();

		return bitmap;
	}

	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		// DEFAULT inserts line breaks; decodeBase64 decodes in the same DEFAULT mode, which
		// accepts them.
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/**
	 * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
	 * returns null when the bytes are not a decodable image.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	private Calendar cal;

	@Override
	public void onClick(View v) {
		// clock_apply is the only view registered with this listener.
		switch (v.getId()) {
		case R.id.clock_apply:

			new ApplyTask().execute();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// HandsTicker reposts itself every second; it stops with the screen.
		handler.removeCallbacks(runner);
	}

	class ApplyTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		Bitmap dial;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(STHMOWNS_Clock_PIPChanger.this);
			pd.setMessage("Loading");
			pd.show();
			// thumb is captured as currently drawn here, on the UI thread; doInBackground
			// encodes the copy.
			thumb.setDrawingCacheEnabled(true);
			// The copy is taken because the drawing cache is released when caching is turned off
			// on the next line.
			dial = thumb.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
			thumb.setDrawingCacheEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// Each bitmap is stored as PNG text. All of these fields must be non-null here,
			// because encodeTobase64 calls compress on them.
			prefmanager.setCreatedPIPPhotoBlur(encodeTobase64(blurrer));
			prefmanager.setCreatedDialPad(encodeTobase64(dial));
			prefmanager.setHours(encodeTobase64(hours));
			prefmanager.setMinutes(encodeTobase64(minutes));
			prefmanager.setSecond(encodeTobase64(seconds));
			prefmanager.setMask(encodeTobase64(bitmapmask));
			// Once this is false, the next launch takes the stored-preference branches in
			// getBitmap and setImages.
			prefmanager.setIsFirst(false);
			prefmanager.setIsClockUpdate(true);
			prefmanager.setThemeSelected(STHMOWNS_Clock_Utils.pos);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd != null) {
				pd.dismiss();
			}
			// Closing the screen triggers onDestroy, which also stops HandsTicker.
			finish();
		}
	}

	class HandsTicker implements Runnable {

		@Override
		public void run() {

			// drawHands sizes its canvas from dialpad, so the redraw is skipped while dialpad is
			// missing. The ticker still reposts itself either way.
			if (dialpad != null)
				drawHands();

			handler.postDelayed(this, 1000);
		}

	}

}
