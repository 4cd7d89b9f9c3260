package com.nordezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests do as a user would: open a screen, follow the screen it starts, pick a colour in
 * a SpectrumDialog, hand a picked image back.
 */
public final class Screens {

    private Screens() {
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * The activity that `from` started last, checked to be of the given class, and set up.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Clicks the swatch, selects palette item `index` of R.array.text_color and presses OK.
     */
    public static void pickColour(FragmentActivity activity, int swatchId, String tag, int index) {
        activity.findViewById(swatchId).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        List<View> items = new ArrayList<>();
        collectColorItems(dialog.getWindow().getDecorView(), items);
        items.get(index).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void collectColorItems(View view, List<View> items) {
        if (view instanceof ColorItem) {
            items.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectColorItems(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    /**
     * A content uri that serves a PNG of the given size and colour, as a gallery would.
     */
    public static Uri galleryImage(String name, int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /**
     * A content uri that serves a file that is no image.
     */
    public static Uri notAnImage(String name) {
        Uri uri = Uri.parse("content://media/external/file/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream("not an image".getBytes()));
        return uri;
    }

    /**
     * Answers the last activity that `activity` started for a result, as the started one would.
     */
    public static Intent answer(Activity activity, int resultCode, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    /**
     * Decodes the picked image as Android does, and throws as it does for a file that is no image;
     * Robolectric's own answers a blank 100 x 100 one.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + uri);
                }
                return bitmap;
            }
        }
    }

    /**
     * The screens' image loader is a singleton; a test that started it ends it.
     */
    public static void releaseImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
