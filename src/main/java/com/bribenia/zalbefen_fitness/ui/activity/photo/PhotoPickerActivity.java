package com.bribenia.zalbefen_fitness.ui.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.bribenia.gnc_fitness.ui.View.ImageViewParametr;
import com.bribenia.zalbefen_fitness.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the gallery or takes one with the camera. The result is RESULT_OK with
 * "photo", the picture made small, and for a gallery picture "photoUri", where it was picked.
 */
public class PhotoPickerActivity extends Activity {

	/**
	 * Request codes passed back in onActivityResult to tell a gallery answer from a camera answer.
	 */
	private static final int PICK_FROM_GALLERY = 1;
	private static final int PICK_FROM_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_picker);
	}

	public void onGalleryClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_FROM_GALLERY);
	}

	public void onCameraClick(View v) {
		// Without an output file the camera returns a small picture in the "data" extra.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_FROM_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or an answer without data leaves the picker open and sets no result.
		if (resultCode != RESULT_OK || data == null) return;
		Intent result = new Intent();
		Bitmap photo = null;
		if (requestCode == PICK_FROM_GALLERY && data.getData() != null) {
			photo = decode(data.getData());
			result.putExtra("photoUri", data.getData());
		} else if (requestCode == PICK_FROM_CAMERA) {
			photo = data.getParcelableExtra("data");
		}
		if (photo == null) return;
		// Only the scaled picture goes into the result, because a full-size bitmap can exceed what
		// an Intent extra can carry.
		result.putExtra("photo", ImageViewParametr.scaled(photo));
		setResult(RESULT_OK, result);
		finish();
	}

	private Bitmap decode(Uri uri) {
		// openInputStream throws FileNotFoundException, an IOException, when the uri cannot be
		// opened; decodeStream returns null for data it cannot decode.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
