package com.bribenia.gnc_fitness.ui.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bribenia.gnc_fitness.wizard.photo.Base64;
import com.zalbefen.bledevice.GncConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The profile photo: save() keeps the picture shown, as Base64 JPEG text under the "photo"
 * preference, and load() shows it again.
 */
public class ImageViewParametr extends ImageView {

    /** Largest side of a kept photo, in pixels. */
    private static final int PHOTO_SIZE = 256;

    public ImageViewParametr(Context context) {
        super(context);
    }

    public ImageViewParametr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void save() {
        Bitmap bitmap = getBitMap();
        // When no bitmap is shown, such as with no drawable or a non-bitmap drawable, the stored
        // photo is left as it was.
        if (bitmap == null) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The picture is scaled first so the Base64 text stays small in the preferences file. 90
        // is the JPEG quality out of 100, and JPEG keeps no transparency.
        scaled(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // commit writes the file before save returns.
        AccessPreferences.commit(getContext(), GncConstants.PREFERENCE_PHOTO, Base64.encodeBytes(out.toByteArray()));
    }

    public void load() {
        // The (String) null default picks the string getter and is the result when no photo is
        // stored.
        String encoded = AccessPreferences.get(getContext(), GncConstants.PREFERENCE_PHOTO, (String) null);
        Bitmap bitmap = null;
        if (encoded != null) {
            try {
                byte[] bytes = Base64.decode(encoded);
                // decodeByteArray returns null for bytes it cannot decode, which then clears the
                // view.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The view is cleared when there is no readable photo, so an earlier picture does not stay
        // on screen.
        if (bitmap == null) setImageDrawable(null);
        else setImageBitmap(bitmap);
    }

    /** The picture shown, or null when there is none. */
    public Bitmap getBitMap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The picture made no larger than a kept photo, its proportions kept. */
    public static Bitmap scaled(Bitmap bitmap) {
        // For example, 1024×768 gives a scale of 0.25 and a 256×192 result; a picture 256 or
        // smaller on both sides is returned as is.
        float scale = (float) PHOTO_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) return bitmap;
        // Math.max(1, …) keeps a thin side at least one pixel, e.g. 4000×10 becomes 256×1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
