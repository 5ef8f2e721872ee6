/*
 * Shows one image passed in the launching Intent's extras. A "mImageCaptureUri" string is parsed
 * as a Uri and displayed first. An "encodedImage" string is then Base64-decoded into imageBytes,
 * and any decoded bytes are turned into a bitmap that replaces the Uri image, so the encoded image
 * wins when both extras are present.
 */
package com.bribenia.zalbefen_fitness.ui.activity.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.bribenia.gnc_fitness.wizard.photo.Base64;
import com.bribenia.zalbefen_fitness.R;

import java.io.IOException;

public class ShowImageActivity extends Activity {

	ImageView imageView;
	byte[] imageBytes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimage);

		imageView = (ImageView) findViewById(R.id.iv_photo);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("mImageCaptureUri") != null) {
				Uri imageUri = Uri.parse(bundle.getString("mImageCaptureUri"));
				imageView.setImageURI(imageUri);
			}
		}

		if (bundle != null) {
			if (bundle.getString("encodedImage") != null) {
				String encodedImage = bundle.getString("encodedImage");
				try {
					// Base64.decode reports bad input with IOException. In that case imageBytes
					// stays null and the Uri image, if any, stays on screen.
					imageBytes = Base64.decode(encodedImage);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		// Only replace the image when encoded data was decoded
		if (imageBytes != null) {
			Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);

			imageView.setImageBitmap(decodedByte);
		}

	}

}
