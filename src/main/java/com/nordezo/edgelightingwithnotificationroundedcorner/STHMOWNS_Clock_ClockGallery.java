/*
 * Lists clock themes from the "Themes" asset folder in a grid and applies the one that is tapped.
 * A tap loads the dial, hour, minute, second and mask images from "Theme/clock_N", where N is one
 * more than the grid position. An AsyncTask then scales each image to the screen width behind a
 * blocking progress dialog and publishes the results to static fields of STHMOWNS_Clock_Utils.
 * Back on the UI thread, each image is saved as base64 PNG text through
 * STHMOWNS_Clock_PrefManager, along with the theme index and update flags, and the screen closes.
 * A picked gallery image is loaded and scaled into a field.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nordezo.adapter.STHMOWNS_Clock_ClockAdapter;
import com.nordezo.model.STHMOWNS_Clock_PrefManager;
import com.nordezo.utils.STHMOWNS_Clock_Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class STHMOWNS_Clock_ClockGallery extends Activity implements
		OnItemClickListener {

	ImageView theme_back;
	TextView theme_title;
	GridView theme_grid;
	STHMOWNS_Clock_ClockAdapter adapter;

	/**
	 * Request code that onActivityResult matches to recognise the gallery image result.
	 */
	private final int SELECT_IMAGE = 125;
	Bitmap bit = null;

	public static Bitmap bitmap = null;

	int finalHeight, finalWidth;

	int screen_width = 0, screen_height = 0;

	int pos;
	RelativeLayout head;
	ImageView back;
	Bitmap dialpad, hours, minutes, seconds,clockmask;


	STHMOWNS_Clock_PrefManager prefmanager;

	SharedPreferences prefs;
	SharedPreferences.Editor edit;

	String themeAssetData[];
	List<String> frameList;

	ImageLoader imgLoader;

	DisplayMetrics outMetrics;
	int w,h;

	/**
	 * Divisor used in getResize: an image of width W becomes screen_width * W / 600 pixels wide,
	 * so 600 px of asset width spans the whole screen.
	 */
	public final int ASPECT_HEIGHT = 600;
	Bitmap bm_gallery_camera = null;
	Uri selectedImageUri;
	private File fileTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sthmowns_pip_clock_gallery);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		outMetrics =  new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		h= outMetrics.heightPixels;
		
		prefmanager = new STHMOWNS_Clock_PrefManager(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		edit = prefs.edit();
		
		findById();
		

		String[] themeNames = null;
		try {
			themeNames = getAssets().list("Themes");
		} catch (IOException e) {
			e.printStackTrace();
		}
		 // The list order fixes which theme folder each grid position maps to. onItemClick loads
		 // position p from clock_(p+1) and never uses the listed names.
		 frameList = Arrays.asList(themeNames);

		// theme_back is the same R.id.back view that findById already gave a listener. This
		// listener replaces that one and has the same effect.
		theme_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// Must run before the adapter is built, because imgLoader stays null until this call and
		// the adapter receives it.
		initImageLoader();

		adapter = new STHMOWNS_Clock_ClockAdapter(this,frameList,imgLoader);
		theme_grid.setAdapter(adapter);

		

	}

	public void findById() {

		theme_back = findViewById(R.id.back);
		theme_title = findViewById(R.id.title);
		theme_grid = findViewById(R.id.theme_list);
		theme_grid.setOnItemClickListener(this);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				getString(R.string.font_file));

		theme_title.setTypeface(tf);

		head = findViewById(R.id.head);

		LayoutParams headparams = new LayoutParams(
				(getResources().getDisplayMetrics().widthPixels * 1080 / 1080),
				(getResources().getDisplayMetrics().heightPixels * 150 / 1920));

		head.setLayoutParams(headparams);

		back = findViewById(R.id.back);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				onBackPressed();
			}
		});

		LayoutParams backparams = new LayoutParams(
				getResources().getDisplayMetrics().widthPixels * 90 / 1080,
				getResources().getDisplayMetrics().widthPixels * 90 / 1080);

		backparams.addRule(RelativeLayout.CENTER_VERTICAL);
		backparams.setMargins(getResources().getDisplayMetrics().widthPixels * 32
				/ 1080, 0, 0, 0);
		back.setLayoutParams(backparams);

	}
	
	/**
	 * Configures the shared ImageLoader singleton with memory and disk caching, 16-bit RGB_565
	 * bitmaps that drop alpha, a 400 ms fade-in and a weak-reference memory cache. Because init
	 * acts on the singleton, this configuration is app-wide and outlives this activity.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(defaultOptions).build();

		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
	    
		pos = position;
		// onPostExecute saves this static copy as the selected theme, so it must be set before the
		// task starts.
		STHMOWNS_Clock_Utils.pos = pos;
		
		  
		// getBitmapFromAsset logs a failed open itself. The IOException caught here can only come
		// from closing the stream.
		try {
			dialpad = getBitmapFromAsset("Theme", position, "dialpad.png");
			hours = getBitmapFromAsset("Theme", position, "hours.png");
			minutes = getBitmapFromAsset("Theme", position, "minutes.png");
			seconds = getBitmapFromAsset("Theme", position, "seconds.png");
			clockmask = getBitmapFromAsset("Theme", position, "mask.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The task gets the loaded bitmaps through fields, so it works on whatever this tap
		// loaded.
		new SaveImage().execute();

	}
	
	private class SaveImage extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		String subDirName = getResources().getString(R.string.app_name);
		String dirPath = getFilesDir() + "/" + subDirName;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(STHMOWNS_Clock_ClockGallery.this);
			pd.setMessage("Applying...");
			// The dialog is not cancelable, so the user cannot dismiss it while the images are
			// scaled and saved. It is dismissed only in onPostExecute.
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Each image is replaced in place by its scaled copy, so both the static fields and
			// the saved preferences receive the scaled versions.
			dialpad = getResize(dialpad);
			minutes = getResize(minutes);
			hours = getResize(hours);
			seconds = getResize(seconds);
			clockmask = getResize(clockmask);
			
			STHMOWNS_Clock_Utils.dialpad = dialpad;
			STHMOWNS_Clock_Utils.hours = hours;
			STHMOWNS_Clock_Utils.minutes = minutes;
			STHMOWNS_Clock_Utils.seconds = seconds;
			STHMOWNS_Clock_Utils.clockmask = clockmask;

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		
			// PNG compression and base64 encoding of the five images run here on the UI thread
			// while the dialog is still showing. finish is called only after every value has been
			// stored.
			prefmanager.setCreatedDialPad(encodeTobase64(dialpad));
			prefmanager.setHours(encodeTobase64(hours));
			prefmanager.setMinutes(encodeTobase64(minutes));
			prefmanager.setSecond(encodeTobase64(seconds));
			prefmanager.setIsFirst(false);
			prefmanager.setIsClockUpdate(true);
			prefmanager.setMask(encodeTobase64(clockmask));
			prefmanager.setThemeSelected(STHMOWNS_Clock_Utils.pos);
			pd.dismiss();
			finish();
		}
	}
	

	private Bitmap getBitmapFromAsset(String foldername, int position,String imgname) throws IOException {
		AssetManager assetManager = getAssets();

		InputStream istr = null;
		try {
			istr = assetManager
					.open(foldername + "/clock_" + (position + 1) + "/" + imgname);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap1 = BitmapFactory.decodeStream(istr);
		if (istr != null)
			istr.close();

		return bitmap1;
	}

	

	/**
	 * Returns the largest power of two that leaves both dimensions, divided by it, at least the
	 * requested size. Take a 4000 by 3000 image and a 1000 by 750 request: the halves are 2000 and
	 * 1500, and the factor goes from 1 to 2 to 4. Then 1500/4 = 375 falls below 750, so 4 is
	 * returned and decoding gives 1000 by 750. A request at or above the image size returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Scales to a width of screen_width * width / ASPECT_HEIGHT and keeps the aspect ratio, using
	 * the intrinsic size the BitmapDrawable reports. With a 1080 px wide screen and a 300 by 400
	 * image, the width is 1080*300/600 = 540 and the height is 540*400/300 = 720. Each call
	 * overwrites the finalWidth and finalHeight fields, and scaling is done without filtering.
	 */
	public Bitmap getResize(Bitmap bitmap) {
		getScreenSize();
		BitmapDrawable bdr = new BitmapDrawable(getResources(), bitmap);
		int width = bdr.getIntrinsicWidth();
		int height = bdr.getIntrinsicHeight();
		
		finalWidth = screen_width * width / ASPECT_HEIGHT;
		finalHeight = finalWidth * height / width;
		
		return Bitmap.createScaledBitmap(bitmap, finalWidth,
				finalHeight, false);
	}

	private void getScreenSize() {

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The screen size fields are refreshed before every resize, so getResize and
		// getResizeBitmap always use the current display size.
		screen_width = size.x;
		screen_height = size.y;

	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT breaks the output
	 * into lines, which a DEFAULT decode accepts.
	 */
	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/**
	 * Returns the DATA column of the first row for the URI. managedQuery ties the cursor to this
	 * activity's lifecycle.
	 */
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaColumns.DATA };
		Cursor cursor = activity
				.managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Scales by screen width divided by the shorter side, so the shorter side ends up equal to the
	 * screen width. On a 1080 px wide screen, a 4000 by 3000 photo gets a factor of 0.36 and
	 * becomes 1440 by 1080, and a 3000 by 4000 photo becomes 1080 by 1440. The scaled sizes are
	 * truncated to int.
	 */
	public Bitmap getResizeBitmap(Bitmap bitmaps) {
		int ox = bitmaps.getWidth();
		int oy = bitmaps.getHeight();

		getScreenSize();
		int newx = screen_width;

		float sx;
		if (bitmaps.getWidth() >= bitmaps.getHeight()) {
			sx = ((float) newx / (float) bitmaps.getHeight());
		} else {
			sx = ((float) newx / (float) bitmaps.getWidth());
		}

		int n_height = (int) (oy * sx);
		int n_width = (int) (ox * sx);

		bitmaps = Bitmap.createScaledBitmap(bitmaps, n_width, n_height, true);

		return bitmaps;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results with other request codes, and cancelled picks, are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_IMAGE) {

			selectedImageUri = data.getData();

				try {
					// Loads the image at full size. It is then scaled by getResizeBitmap and kept
					// in bm_gallery_camera.
					bm_gallery_camera = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				bm_gallery_camera= getResizeBitmap(bm_gallery_camera);

		}
	}

}
