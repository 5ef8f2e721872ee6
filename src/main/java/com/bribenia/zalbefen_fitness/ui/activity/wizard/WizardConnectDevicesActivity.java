/*
 * Wizard step that scans for Bluetooth devices, lists them with checkboxes, and offers either Skip
 * to goal setting or Connect for the checked devices. One button switches between the two states,
 * each with its own click listener, depending on whether any device is checked. A pairing dialog
 * takes a code typed by the user and uses the inherited BLE service to pair and connect the
 * bracelet. It stores the bracelet's identifier, sends height, weight, sex and age from the stored
 * profile, and then continues based on which screen started the connect flow.
 */
package com.bribenia.zalbefen_fitness.ui.activity.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.HeightProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.WeightProvider;
import com.bribenia.gnc_fitness.wizard.AvailableDeviceCheckedAdapter;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncUtils;

import java.util.Calendar;
import java.util.Date;

public class WizardConnectDevicesActivity extends ConnectDevicesActivity {

	/**
	 * Skip opens goal setting without connecting anything. This activity is not finished, so it
	 * stays on the back stack.
	 */
	protected View.OnClickListener skipOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent startSetGoalsActivity = new Intent(
					WizardConnectDevicesActivity.this,
					WizardSetGoalsActivity.class);
			startActivity(startSetGoalsActivity);

		}
	};

	private enum BtnState {
		Skip, Connect
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wizard_connect_devices_layout);
		// Must run after setContentView, because btnConnect is looked up in the inflated layout
		// and setBtnState depends on it.
		initViews();

		ListView devicesList = (ListView) findViewById(R.id.devicesListView);
		deviceArrayAdapter = new AvailableDeviceCheckedAdapter(this, 0,
				availableDevices, this);
		devicesList.setAdapter(deviceArrayAdapter);

	}
	
	public void initViews() 
	{
		btnConnect= (Button)findViewById(R.id.btnConnect);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this wizard as the caller in the shared static cl, which the pairing dialog
		// reads later. Each resume starts a new scan and resets the button to Skip, whatever was
		// checked before.
		cl=ConnectDevicesActivity.callingClass.WizzardConnectDevices;
		startScan();
		setBtnState(BtnState.Skip);

	}


	public void setBtnState(BtnState btnState) {
		switch (btnState) {
		case Skip:
			btnConnect.setText(R.string.btn_skip);
			btnConnect.setOnClickListener(skipOnClickListener);
			break;

		case Connect:
			btnConnect.setText(R.string.btn_connect);
			btnConnect.setOnClickListener(connectOnClickListener);
			break;

		}
	}

	@Override
	protected void updateStateButton() {

		// Any checked device turns the button into Connect. An empty selection restores Skip.
		setBtnState(getCheckedDevices(availableDevices).isEmpty() ? BtnState.Skip : BtnState.Connect);
	}


	/**
	 * Throws for a birth date after now. Example: born 10 March 2000, today 5 March 2024. The year
	 * difference is 24, and the day-of-year difference 70 - 65 = 5 is greater than 3, so the
	 * result is 23. If today were 20 March 2024, neither test holds and the result is 24.
	 */
	public int getAge(Date dateOfBirth) {
		Calendar today = Calendar.getInstance();
		Calendar birthDate = Calendar.getInstance();

		birthDate.setTime(dateOfBirth);
		if (birthDate.after(today)) {
			throw new IllegalArgumentException(
					"Can't be born in the future");
		}

		int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

		if ((birthDate.get(Calendar.DAY_OF_YEAR) - today
				.get(Calendar.DAY_OF_YEAR) > 3)
				|| (birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH))) {
			age--;
		} else if ((birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH))
				&& (birthDate.get(Calendar.DAY_OF_MONTH) > today
						.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}

		return age;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up simply finishes, returning to whichever screen started this one, instead of the
			// base class's parent navigation.
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	/**
	 * Kept in a field so the onShow and button listeners can reach its buttons and dismiss it.
	 */
	private AlertDialog typeNumberDialog;
	private String pelridexBraceletUUID;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case TYPE_DEVICE_PAIR_NUMBER_DIALOG:
				final EditText input = new EditText(this);

				// The positive button is created without a listener and rewired in onShow. The
				// default handler would dismiss the dialog, whereas this way a failed pairing
				// leaves the dialog open for another code.
				typeNumberDialog =  new AlertDialog.Builder(this)
				.setTitle("GNC GP-5568")
				.setMessage(R.string.msg_enter_code)
				.setCancelable(false)
				.setView(input)
				.setPositiveButton(R.string.btn_confirm, null)
				.create();
				
				typeNumberDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	
		            @Override
		            public void onShow(DialogInterface dialog) {
	
		               // getButton returns the button only once the dialog is shown, which is why
		               // the listener is attached here.
		               Button conf = typeNumberDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		               
		                conf.setOnClickListener(new View.OnClickListener() {
	
	
		                    @Override
		                    public void onClick(View view) {
		                    	
		                    	String braceletNumber = input.getText().toString();
		                    	pelridexBraceletUUID = mBluetoothLeService.pairBracelet(braceletNumber);
		                    	
		                    	// A null identifier from pairBracelet saves nothing and keeps the
		                    	// dialog open.
		                    	if(pelridexBraceletUUID!=null)
		                    	{
		                    		AccessPreferences.put(getApplicationContext(),"bracelet.uuid",pelridexBraceletUUID);
		                    		GncUtils.pedometerUUID = pelridexBraceletUUID;
		                    		mBluetoothLeService.connectBracelet(pelridexBraceletUUID);
		                    		// If the first connect attempt does not report a connection,
		                    		// it retries with the identifier read back from preferences
		                    		// under "bracelet.uuid", defaulting to an empty string.
		                    		if(!mBluetoothLeService.isconnectPeripheral())
		                    		{
		                    		mBluetoothLeService.connectBracelet(AccessPreferences.get(WizardConnectDevicesActivity.this,"bracelet.uuid",""));
		                    		}
		                    		// Sex is encoded as 1 for "Male" (case-insensitive) and 2 for
		                    		// any other stored value.
		                    		Integer sex = 0;
		                    		GenderProvider gp = new GenderProvider(WizardConnectDevicesActivity.this);
		                    		if(gp.load().equalsIgnoreCase("Male"))
		                    			sex = 1;
		                    		else
		                    			sex = 2;
		                    		HeightProvider hp = new HeightProvider(WizardConnectDevicesActivity.this);
		                    		// Height and weight go out as whole numbers from the profile
		                    		// providers, followed by the sex code, the age computed from
		                    		// the stored birth timestamp, and a fixed "1000".
		                    		mBluetoothLeService.writePersonalInfo(String.valueOf(hp.load().getLong()), String.valueOf(new WeightProvider(WizardConnectDevicesActivity.this).load().getLong()),sex.toString(),GncUtils.getAge(new Date(new BirthdayProvider(WizardConnectDevicesActivity.this).load().longValue())).toString(),"1000");
		                    		writeDatePelridex();
		                    		// What happens next depends on the static caller value: the
		                    		// wizard goes on to goal setting, BluetoothOption shows a
		                    		// confirmation dialog, and any other value leaves the dialog
		                    		// open.
		                    		if(ConnectDevicesActivity.cl==ConnectDevicesActivity.callingClass.WizzardConnectDevices)
		                    		{
		                    		typeNumberDialog.dismiss();
		                    		startActivity(new Intent(WizardConnectDevicesActivity.this, WizardSetGoalsActivity.class));
		                    		}else if(ConnectDevicesActivity.cl==ConnectDevicesActivity.callingClass.BluetoothOption){

		                    		typeNumberDialog.dismiss();
		                    		showDeviceHasBeenConnectedDialog();
		                    		}
		                    		
		                 		
		                    	}
		                    	
		                    	
		                    }
		                });
	
		            }
		        });
				
				dialog = typeNumberDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
			}

			return dialog;
	}
}
