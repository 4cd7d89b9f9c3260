/*
 * Lets the user choose the chat-screen background, either from bundled images in the assets folder
 * bg or from the device gallery followed by a crop screen. onCreate sizes the header and bottom
 * strips against a 1080x1920 reference, fills a horizontal RecyclerView and a row of thumbnails
 * from the bg listing, and restores a background saved earlier. Choosing an asset runs
 * ApplyBackgroundTask, which scales the image, writes it to app-private storage and records the
 * folder under chat_bg and the choice under them_no in the MyPref preferences. Index 0 opens the
 * gallery instead, and a gallery pick goes through request codes 123 and then 134.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nordezo.adapter.STHMOWNS_MyBgAdapter;
import com.nordezo.model.STHMOWNS_FrameModel;
import com.nordezo.utils.STHMOWNS_Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class STHMOWNS_Lock_Bg extends Activity {

    ImageView back, chat_img;
    TextView title;
    /**
     * Public and static, so it can be read without this instance; it is reassigned to the MyPref
     * store on each onCreate.
     */
    public static SharedPreferences pref;
    SharedPreferences.Editor editor;
    DisplayMetrics dis;
    /**
     * Screen width and height in pixels, set in onCreate; the background scaling uses both.
     */
    int w, h;
    ImageLoader imgLoader;
    RelativeLayout head;

    LinearLayout linearLayout;

    /**
     * Holds each thumbnail row container built by addBgThumbToHs; it is cleared in that task's
     * onPreExecute so a rerun does not keep stale rows.
     */
    ArrayList<RelativeLayout> ll_paper = new ArrayList<RelativeLayout>();
    ProgressDialog pd;
    /**
     * pos is the running thumbnail index shared by the posted UI runnables; sel_no is the bglist
     * index that ApplyBackgroundTask decodes.
     */
    int col = 0, pos = 0, sel_no;

    HorizontalScrollView hr_btm;

    RelativeLayout rec_container;
    RecyclerView recycler_viewemoji;
    ArrayList<STHMOWNS_FrameModel> frameList = new ArrayList<>();
    STHMOWNS_MyBgAdapter adapter;
    List<String> bglist;
    String bgAssetData[];

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_chat__bg);

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        dis = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dis);

        h = dis.heightPixels;
        w = dis.widthPixels;

        title = findViewById(R.id.title);

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(tf);

        recycler_viewemoji = findViewById(R.id.recycler_viewemoji);

        head = findViewById(R.id.head);
        // Sizes scale from a 1080x1920 reference: the height is 150 of 1920, so 150 px on a 1920
        // px screen and 75 px on a 960 px one. The width expression reduces to the full screen
        // width.
        RelativeLayout.LayoutParams lp20 = new RelativeLayout.LayoutParams(1080 * this.getResources().getDisplayMetrics().widthPixels / 1080,
                150 * this.getResources().getDisplayMetrics().heightPixels / 1920);
        head.setLayoutParams(lp20);


        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A square button 90/1080 of the screen width, for example 90 px on a 1080 px wide screen,
        // with a left margin of 32/1080 of the width.
        RelativeLayout.LayoutParams bkl = new RelativeLayout.LayoutParams(90 * this.getResources().getDisplayMetrics().widthPixels / 1080,
                90 * this.getResources().getDisplayMetrics().widthPixels / 1080);
        bkl.addRule(RelativeLayout.CENTER_VERTICAL);
        bkl.setMargins(32 * this.getResources().getDisplayMetrics().widthPixels / 1080, 0, 0, 0);
        back.setLayoutParams(bkl);


        linearLayout = findViewById(R.id.bg_layout);


        String[] files = null;
        try {
            // This listing becomes bglist and keeps bare file names, while getAssetPhotoArtName
            // lists the same bg folder again for the adapter.
            files = getAssets().list("bg");
        } catch (IOException e) {
            e.printStackTrace();
        }


        getAssetPhotoArtName();

        // Must run before the adapter is created, because the adapter receives imgLoader.
        initImageLoader();

        bglist = Arrays.asList(files);


        recycler_viewemoji.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(STHMOWNS_Lock_Bg.this, LinearLayoutManager.HORIZONTAL, false);

        // INITIALIZE ADAPTER
        adapter = new STHMOWNS_MyBgAdapter(STHMOWNS_Lock_Bg.this, frameList, imgLoader);
        recycler_viewemoji.setLayoutManager(layoutManager);
        recycler_viewemoji.setAdapter(adapter);


        chat_img = findViewById(R.id.chat_img);

        // On API 11 and up the thumbnail task runs on the thread pool, so it can run alongside
        // ApplyBackgroundTask, which uses the default execute.
        if (Build.VERSION.SDK_INT >= 11)
            new addBgThumbToHs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        else
            new addBgThumbToHs().execute();

        // sj marks that nothing was saved, and matches requires the whole string to equal it. Any
        // other value is the folder written by saveToInternalStorage, and chat_img must already be
        // looked up before it is loaded.
        String tmp = pref.getString("chat_bg", "sj");
        if (!tmp.matches("sj")) {
            loadImageFromStorage(tmp);
        }

        hr_btm = findViewById(R.id.hr_btm);

        // This bottom strip is 300 reference px tall. ApplyBackgroundTask subtracts the same 300
        // from the background height.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(1080 * this.getResources().getDisplayMetrics().widthPixels / 1080,
                300 * this.getResources().getDisplayMetrics().heightPixels / 1920);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hr_btm.setLayoutParams(lp2);

        rec_container = findViewById(R.id.rec_container);
        // The RecyclerView container is 400 of 1920 reference px tall, which is taller than the
        // 300 px strip that the background height accounts for.
        RelativeLayout.LayoutParams lp202 = new RelativeLayout.LayoutParams(1080 * this.getResources().getDisplayMetrics().widthPixels / 1080,
                400 * this.getResources().getDisplayMetrics().heightPixels / 1920);
        lp202.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rec_container.setLayoutParams(lp202);

    }


    void getAssetPhotoArtName() {
        try {
            bgAssetData = getAssets().list("bg");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < bgAssetData.length; i++) {
            bgAssetData[i] = "bg" + "/" + bgAssetData[i];
            frameList.add(new STHMOWNS_FrameModel(("assets://" + bgAssetData[i]), true));
        }

    }


    /**
     * Uses the same branching as ThumbBgrClick: position 0 launches the gallery picker, and any
     * other position is saved as them_no and applied. Because 0 is taken by the picker, the asset
     * at bglist index 0 is never applied through this path.
     */
    public void selectBackground(int position) {

        if (position == 0) {
            Intent intent = new Intent(
                    Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            intent.setType("image/*");
            startActivityForResult(intent, 123);

        } else {

            sel_no = position;
            editor.putInt("them_no", position);
            editor.commit();
            new ApplyBackgroundTask().execute("");
        }

    }

    /**
     * A failure to open the asset is caught and logged here rather than thrown, so the declared
     * IOException can come only from close.
     */
    private Bitmap getBitmapFromAsset(String path, String name) throws IOException {
        AssetManager assetManager = getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(path+"/"+name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null)
            istr.close();

        return bitmap;
    }

    /**
     * Writes to the fixed file chat_bg.jpg inside the app-private imageDir folder, overwriting any
     * earlier choice. It returns the folder path rather than the file path, and
     * loadImageFromStorage appends the file name again. PNG ignores the quality argument.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        File directory = cw.getDir("imageDir", MODE_PRIVATE);

        File mypath = new File(directory, "chat_bg.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * A missing file raises FileNotFoundException, which is an IOException, so it is only logged
     * and chat_img is left unchanged.
     */
    private void loadImageFromStorage(String path) {
        try {
            File f = new File(path, "chat_bg.jpg");
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            chat_img.setImageBitmap(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    Uri selectedImageUri;
    /**
     * Only RESULT_OK is handled, so a cancelled pick or crop leaves the current background as it
     * is.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 123:
                    selectedImageUri = intent.getData();
                    // The crop screen receives the URI through the static STHMOWNS_Utils field,
                    // not through the intent extras.
                    STHMOWNS_Utils.selectedImageUri = selectedImageUri;
                    Intent cropImage = new Intent(getApplicationContext(), STHMOWNS_CropImageActivity.class);
                    cropImage.putExtra("isFromMain", true);
                    startActivityForResult(cropImage, 134);
                    break;
                case 134:
                    // The cropped bitmap is read from the static STHMOWNS_Utils.bit. them_no 0
                    // records a custom image, the same value as the picker position.
                    chat_img.setImageBitmap(STHMOWNS_Utils.bit);
                    editor.putInt("them_no", 0);
                    editor.commit();
                    adapter.notifyDataSetChanged();
                    break;

            }


        }
    }


    // calling when theme selected
    private class ApplyBackgroundTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;


        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(STHMOWNS_Lock_Bg.this);
            dialog.setMessage("please wait...");

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {


            try {

                Bitmap b = getBitmapFromAsset("bg", bglist.get(sel_no));

                int height = STHMOWNS_Lock_Bg.this.getResources().getDisplayMetrics().heightPixels;

                // The target height is the screen height minus the bottom strip. On a 1080x1920
                // screen, 300*1920/1920 = 300, so the bitmap becomes 1080x1620. The false flag
                // turns off bilinear filtering.
                final Bitmap bitmap = Bitmap.createScaledBitmap(b, w, h-300 * height/ 1920, false);

                // The stored preference is the folder path, and onCreate reloads the image from it
                // on the next launch.
                String pathn = saveToInternalStorage(bitmap);
                editor.putString("chat_bg", pathn);
                editor.commit();
                // doInBackground runs off the main thread, so the view update is posted to the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                      chat_img.setImageBitmap(bitmap);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    // creating the background thumbnail list dynamically

    private class addBgThumbToHs extends AsyncTask<Void, Void, Bitmap> {

        /**
         * The loading dialog is shown when the task is constructed, on the UI thread in onCreate
         * and before onPreExecute, and the user cannot cancel it.
         */
        public addBgThumbToHs() {

            pd = new ProgressDialog(STHMOWNS_Lock_Bg.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPreExecute() {
            linearLayout.removeAllViewsInLayout();
            linearLayout.refreshDrawableState();
            ll_paper.clear();

        }

        @Override
        protected Bitmap doInBackground(Void... voids) {

            // The loop only posts one runnable per asset. Each runnable reads and advances the
            // shared pos instead of i, and the main thread runs them in posting order, so row k
            // shows bglist entry k and carries tag k. Decoding happens inside the runnables, on
            // the main thread.
            pos = 0;
            for (int i = 0; i < bglist.size(); i++) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        RelativeLayout ll_row = new RelativeLayout(getApplicationContext());
                        // Shadows the screen-height field: this h is the thumbnail side, 236/1080
                        // of the width. For example, it is 236 px on a 1080 px screen, inside a
                        // 239x236 row with 2 px margins.
                        final int h = 236 * STHMOWNS_Lock_Bg.this.getResources().getDisplayMetrics().widthPixels / 1080;
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(h + 3, h);
                        lp1.setMargins(2, 2, 2, 2);
                        ll_row.setLayoutParams(lp1);
                        ll_row.setGravity(Gravity.CENTER);
                        ll_row.setPadding(1, 1, 1, 1);

                        SelectableRoundedImageView im = new SelectableRoundedImageView(getApplicationContext());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(h, h);
                        im.setLayoutParams(lp);
                        im.setScaleType(ImageView.ScaleType.FIT_XY);


                        ImageView iview = new ImageView(getApplicationContext());
                        iview.setImageResource(R.drawable.select_img);


                        try {
                            im.setImageBitmap(getBitmapFromAsset("bg", bglist.get(pos)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The tag is the bglist index that ThumbBgrClick reads back.
                        im.setTag(pos);

                        pos++;
                        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        im.setCornerRadiiDP(5,5,5,5);
                        im.setBorderWidthDP(1);
                        im.setBorderColor(Color.WHITE);
                        ll_row.addView(im);


                        im.setOnClickListener(ThumbBgrClick);

                        linearLayout.addView(ll_row);

                        ll_paper.add(ll_row);

                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The row runnables were queued on the main thread before this callback, so they have
            // run by the time the dialog closes.
            pd.dismiss();
        }
    }

    View.OnClickListener ThumbBgrClick = new View.OnClickListener() {
        public void onClick(View v) {

            // This is the Integer tag set in addBgThumbToHs. 0 opens the gallery, and any other
            // index becomes sel_no and is applied.
            int b = (Integer) v.getTag();

            if (b == 0) {

                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                intent.setType("image/*");
                startActivityForResult(intent, 123);


            } else {

                sel_no = b;
                editor.putInt("them_no", b);

                editor.commit();
                new ApplyBackgroundTask().execute("");
            }

        }
    };


    private void initImageLoader() {
        // RGB_565 stores two bytes per pixel instead of four and has no alpha channel; images fade
        // in over 400 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400)).build();

        // A weak-reference memory cache lets the garbage collector reclaim cached bitmaps when
        // memory runs low.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(options).build();

        // The loader is a process-wide singleton, configured here before the adapter uses it.
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);
    }


}
