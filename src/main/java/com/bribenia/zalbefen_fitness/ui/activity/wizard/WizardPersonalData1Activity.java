/*
 * First personal-data wizard screen. It collects name, birthday, gender, unit of measure and an
 * optional photo through custom views, each given its own behaviour object. The photo comes back
 * from a picker activity, is saved through the image view, and replaces the add button once
 * present. Next validates every text field under main, stores a critical heart rate derived from
 * the stored birthday and gender, then opens the second data screen.
 */
package com.bribenia.zalbefen_fitness.ui.activity.wizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ImageViewParametr;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.BirthDayBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.GenderBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.NameBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.UnitBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.NameEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.BirthdayTextView;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.GenderTextView;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.UnitTextView;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.photo.PhotoPickerActivity;
import com.zalbefen.bledevice.GncUtils;

import java.util.Date;

public class WizardPersonalData1Activity extends TextViewCheckActivity {

	private ViewGroup main;
	private Context context;
	/**
	 * Shared by the add button and the image view, so tapping an existing photo picks a new one.
	 * It uses context, which onCreate sets before any click can happen.
	 */
	View.OnClickListener addPictureOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent getPhotoIntent = new Intent(context, PhotoPickerActivity.class);
			startActivityForResult(getPhotoIntent, PHOTO_RESULT_REQUEST);


		}
	};
	private Button btAddPicture;
	private ImageViewParametr imageViewForPhoto;
	public static final int PHOTO_RESULT_REQUEST = 1;
	private UnitTextView measureUnit;
	private Bitmap photo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wizard_personal_data_1_layout);
		configureActionBar();

		main = (ViewGroup) findViewById(R.id.main);
		context = this;

		measureUnit = (UnitTextView) findViewById(R.id.unitMeasureValue);
		measureUnit.setTextViewBehaviorProcessor(new UnitBehaviour(measureUnit));
		imageViewForPhoto = (ImageViewParametr) findViewById(R.id.imageViewForPhoto);
		// Starts hidden. onResume decides visibility based on whether a stored image loads.
		imageViewForPhoto.setVisibility(View.GONE);
		btAddPicture = (Button) findViewById(R.id.btnAddPicture);

		NameEditText name = (NameEditText) findViewById(R.id.personName);
		name.setEditTextBehaviorProcessor(new NameBehaviour(name));

		BirthdayTextView birthday = (BirthdayTextView) findViewById(R.id.personalBirthday);
		birthday.setTextViewBehaviorProcessor(new BirthDayBehaviour(birthday));

		GenderTextView gender = (GenderTextView) findViewById(R.id.gender);
		gender.setTextViewBehaviorProcessor(new GenderBehaviour(gender));

		btAddPicture.setOnClickListener(addPictureOnClickListener);
		imageViewForPhoto.setOnClickListener(addPictureOnClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK reply is treated as the picker's, with the bitmap carried as a Parcelable
		// extra named "photo".
		if (resultCode == RESULT_OK) {
			photo = data.getParcelableExtra("photo");
			if (photo != null) {
				imageViewForPhoto.setImageBitmap(photo);
				imageViewForPhoto.setVisibility(View.VISIBLE);
				btAddPicture.setVisibility(View.GONE);
				// Saving here lets the load in onResume, which runs after onActivityResult, find
				// the photo again.
				imageViewForPhoto.save();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On each resume, the saved photo is reloaded and exactly one of the image view and the
		// add button is shown.
		compensateScreenHeader();
		imageViewForPhoto.load();
		boolean is_image = imageViewForPhoto.getBitMap() != null;
		imageViewForPhoto.setVisibility(is_image ? View.VISIBLE : View.GONE);
		btAddPicture.setVisibility(is_image ? View.GONE : View.VISIBLE);
	}

	public void onNextScreenClick(View v) {
		// Validation stops at the first empty or invalid field and shows a toast for it.
		if (validateFields(main)) {
			try {
				calculateCriticalHeartRate();
				Intent secondScreen = new Intent(this,
						WizardPersonalData2Activity.class);

				startActivity(secondScreen);
			} catch (Exception ex) {
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}
		}
	}

	private void calculateCriticalHeartRate() {
		BirthdayProvider birthdayProvider = new BirthdayProvider(this);

		long birthTime = birthdayProvider.load();

		GenderProvider gp = new GenderProvider(this);
		String genderString = gp.load();

		Integer age = GncUtils.getAge(new Date(birthTime));
		// The cast truncates. Example: age 25 gives 208 - 17.5 = 190.5, stored as 190. Age 30
		// gives 187, or 192 for "Female".
		int criticalHeartRate = (int) (208 - 0.7 * age.intValue());

		// Exact, case-sensitive match. Any other gender string gets no +5.
		if (genderString.equals("Female")) {
			criticalHeartRate += 5;
		}

		AccessPreferences.commit(this, "critical_heart_rate",
				criticalHeartRate);

	}

	public void onAddPhotoClick(View v) {
	}
}
