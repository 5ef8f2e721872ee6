/*
 * Shows the personal data form, with the height, weight and stride fields getting behaviours that
 * match the chosen unit. Tapping the photo or the add-picture button opens the photo picker for a
 * result, and the returned image URI or bitmap is shown and saved through the image view. On every
 * resume the stored photo is reloaded, exactly one of the photo view and the add button is shown,
 * and the unit-dependent behaviours are reattached. This activity also listens to the unit
 * behaviour, so a unit change reattaches them at once. Leaving by back or by a menu item is
 * blocked until validateFields accepts the fields under the main view group.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ImageViewParametr;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.BirthDayBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.GenderBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.HeightMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.HeightUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.NameBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.StrideMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.StrideUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.UnitBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.WeightMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.WeightUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.HeightEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.NameEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.StrideEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.WeightEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.BirthdayTextView;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.GenderTextView;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.UnitTextView;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.photo.PhotoPickerActivity;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.TextViewCheckActivity;

/**
 * Class which provide personal data view functionality: profile photo, name,
 * birthday, gender, unit of measure and unit-dependent body parameters.
 */
public class PersonalDataFragmentActivity
        extends TextViewCheckActivity implements UnitBehaviour.IUnitListener {
    /**
     * Request code for passing information into startActivityForResult().
     */
    public static final int PHOTO_RESULT_REQUEST = 1;
    /**
     * Loads and saves the profile photo itself; onResume loads it and onActivityResult saves a
     * newly picked one.
     */
    private ImageViewParametr imageViewForPhoto;
    private Button btnAddPicture;
    /**
     * Holds this activity for the click listener and for resource lookups in setUnitForView.
     */
    private PersonalDataFragmentActivity context;
    /**
     * Root view group whose fields validateFields checks before the screen may be left.
     */
    private ViewGroup main;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_data_layout);
        main = (ViewGroup) findViewById(R.id.main);
        initView();
        context = this;
    }

    private void setDialogs() {
        setPhotoDialog();
    }

    /**
     * Set methods for all photos dialog.
     */
    private void setPhotoDialog() {
        // Runs on every resume through setDialogs, so the listener is set again each time.
        imageViewForPhoto.setOnClickListener(addPictureOnClickListener);
    }

    /**
     * on Click listener for add profile pictures button.
     */
    View.OnClickListener addPictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The photo view and the add-picture button share this listener, so both open the same
            // picker.
            Intent intent = new Intent(context, PhotoPickerActivity.class);
            startActivityForResult(intent, PHOTO_RESULT_REQUEST);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled, so a cancelled pick leaves the photo unchanged. A photoUri
        // extra takes priority over a photo bitmap extra.
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("photoUri")) {
                Uri uri = data.getParcelableExtra("photoUri");
                imageViewForPhoto.setImageURI(uri);
                // Visibility is not changed in this branch. onResume, which runs after this
                // callback, loads the saved photo and sets which of the photo view and the add
                // button is shown.
                imageViewForPhoto.save();
            } else if (data.hasExtra("photo")) {
                Bitmap bmp = data.getParcelableExtra("photo");
                if (bmp != null) {
                    imageViewForPhoto.setImageBitmap(bmp);
                    // The bitmap branch swaps the views itself so the photo appears in place of
                    // the add button.
                    imageViewForPhoto.setVisibility(View.VISIBLE);
                    btnAddPicture.setVisibility(View.GONE);
                    imageViewForPhoto.save();
                }
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning false before the base call keeps the screen open while any field is invalid.
        if (!validateFields(main))
            return false;
        imageViewForPhoto.requestFocus();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // An invalid field consumes the back press, so the user stays on this screen.
        if (!validateFields(main))
            return;
        super.onBackPressed();
    }

    private void initView() {
        // The unit behaviour reports changes back to onChanged, which reattaches the height,
        // weight and stride behaviours.
        UnitTextView unit = (UnitTextView) findViewById(R.id.unit_measure);
        UnitBehaviour unitBehaviour = new UnitBehaviour(unit);
        unitBehaviour.setUnitListener(this);
        unit.setTextViewBehaviorProcessor(unitBehaviour);
        imageViewForPhoto = (ImageViewParametr) findViewById(R.id.imageViewForPhoto);
        final NameEditText name = (NameEditText) findViewById(R.id.name);
        NameBehaviour nameBehaviour = new NameBehaviour(name);
        name.setEditTextBehaviorProcessor(nameBehaviour);
        BirthdayTextView birthday = (BirthdayTextView) findViewById(R.id.birthday);
        BirthDayBehaviour birthDayBehaviour = new BirthDayBehaviour(birthday);
        birthday.setTextViewBehaviorProcessor(birthDayBehaviour);
        GenderTextView gender = (GenderTextView) findViewById(R.id.gender);
        GenderBehaviour genderBehaviour = new GenderBehaviour(gender);
        gender.setTextViewBehaviorProcessor(genderBehaviour);
        btnAddPicture = (Button) findViewById(R.id.btnAddPicture);
        btnAddPicture.setOnClickListener(addPictureOnClickListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        imageViewForPhoto.load();
        // The photo view is shown only when a bitmap was loaded; otherwise the add-picture button
        // takes its place.
        boolean is_image = imageViewForPhoto.getBitMap() != null;
        imageViewForPhoto.setVisibility(is_image ? View.VISIBLE : View.GONE);
        btnAddPicture.setVisibility(is_image ? View.GONE : View.VISIBLE);
        setDialogs();
        // Runs on every resume so the unit fields match a preference that changed while the
        // activity was paused.
        setUnitForView();
    }

    private void setUnitForView() {
        // A missing preference counts as US.
        String unit = AccessPreferences.get(this, "measure_unit", "US");
        HeightEditText height = (HeightEditText) findViewById(R.id.height);
        WeightEditText weight = (WeightEditText) findViewById(R.id.weight);
        StrideEditText stride = (StrideEditText) findViewById(R.id.stride);
        // The unit matches either the fixed key or the localized label, ignoring case. A value
        // that matches neither leaves the behaviours already attached in place.
        if (unit.equalsIgnoreCase("Metric") ||
                unit.equalsIgnoreCase(context.getString(R.string.unit_metric))) {
            // New behaviour objects are created on every call and replace the ones attached
            // before.
            height.setEditTextBehaviorProcessor(new HeightMetricBehaviour(height, stride));
            weight.setEditTextBehaviorProcessor(new WeightMetricBehaviour(weight));
            stride.setEditTextBehaviorProcessor(new StrideMetricBehaviour(stride));
        } else if (unit.equalsIgnoreCase("US")
                || unit.equalsIgnoreCase(context.getString(R.string.unit_us))) {

            height.setEditTextBehaviorProcessor(new HeightUSBehaviour(height, stride));
            weight.setEditTextBehaviorProcessor(new WeightUSBehaviour(weight));
            stride.setEditTextBehaviorProcessor(new StrideUSBehaviour(stride));
        }
    }

    @Override
    public void onChanged() {
        // Called by the unit behaviour so the unit fields switch at once rather than at the next
        // resume.
        setUnitForView();
    }
}
