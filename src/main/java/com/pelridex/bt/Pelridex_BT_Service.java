/*
 * A bound Android service that finds BLE wristbands by scanning, connects to one over GATT, reads
 * and writes its characteristics, and reports replies as broadcast intents. Clients bind through
 * LocalBinder and call initialize() first, because it sets the adapter and allocates the history
 * and sport tables. They then search, pair or connect, and only after that call the read and write
 * methods. Each read only queues a GATT request. The reply arrives in
 * mGattCallback.onCharacteristicRead, which picks a parser by characteristic UUID; most parsers
 * check the 0xf5 frame checksum and broadcast a comma-separated string. Caller threads and GATT
 * callbacks share mBluetoothGatt, suuid, pairuuid, connstate, lastRssi and the history counters.
 */
package com.pelridex.bt;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zalbefen.bledevice.GncConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/******************************************************************************* 
 * 类名：Pelridex_BT_Service
 * 
 * 功能描述：蓝牙操作工具类
 ******************************************************************************/
public class Pelridex_BT_Service extends Service {
	private final static String TAG = "Pelridex_BT_Service";
 // 蓝牙连接状态：连接态
	public final static String GATT_CONNECTED = "com.pelridex.bt.ACTION_GATT_CONNECTED";
	// 蓝牙连接状态：断开态
    public final static String GATT_DISCONNECTED = "com.pelridex.bt.ACTION_GATT_DISCONNECTED";
    // 蓝牙连接状态：配对成功，UUID可以操作
    public final static String GATT_SERVICES_DISCOVERED = "com.pelridex.bt.ACTION_GATT_SERVICES_DISCOVERED";
    // 二重平台 数据：实时运动数据
    public final static String dq_DATA = "com.pelridex.bt.dq_DATA";
    // 二重平台 数据：历史运动数据
    public final static String ls_DATA = "com.pelridex.bt.ls_DATA";
    // 二重平台 数据：个人信息
    public final static String info_DATA = "com.pelridex.bt.info_DATA";
    // 二重平台 数据：日期数据
    public final static String time_DATA = "com.pelridex.bt.time_DATA";
    // 二重平台 数据：软硬件版本信息
    public final static String versions_DATA = "com.pelridex.bt.versions_DATA";
    // 二重平台 数据：电量信息
    public final static String dl_DATA = "com.pelridex.bt.dl_DATA";
    // 系统广播：短信监听
    public final static String msg = "android.provider.Telephony.SMS_RECEIVED";
    // 系统广播：电话监听
    public final static String tel = "android.intent.action.PHONE_STATE";
    
    /**
     * Decides what happens after service discovery. When null, onServicesDiscovered writes the
     * pairing byte first. When set by connectBracelet or setSuuid, it broadcasts
     * GATT_SERVICES_DISCOVERED at once.
     */
    private String suuid = null;
    /**
     * Address found by pairBracelet, or null when no scanned wristband matched.
     * disconnectBraceletAll uses it to choose which handle ends up in mBluetoothGatt before
     * close() releases it.
     */
    private String pairuuid = null;
    /**
     * Number of verified history pages stored so far. readHistoryValue resets it to 0, and
     * parsingF014 decodes the whole set when it reaches 56.
     */
    private int historyCount=0;
    /**
     * One entry per day index 0..6, each holding 24 hourly slots. initialize() allocates it, and
     * entries are not cleared between history reads.
     */
    private SportData[] sportData = new SportData[7];
    
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Handle used by every public read and write method. Those methods call getService on it
     * directly, so a connection must exist before they are called.
     */
    private BluetoothGatt mBluetoothGatt;
	/**
	 * Last newState seen by onConnectionStateChange. The default 0 equals STATE_DISCONNECTED.
	 */
	private int connstate;
	private int lastRssi;
	/**
	 * 56 rows, one per history page. Each verified page array replaces its row by reference, in
	 * arrival order.
	 */
	private byte[][] historyValue;
	/**
	 * Every handle opened by connect() during a search, kept so disconnectBraceletAll can
	 * disconnect them all. connectItem does not add to it.
	 */
	private List<BluetoothGatt> bluetoothGattList = new ArrayList<BluetoothGatt>();
	
	/**
	 * Scan results, at most one per pair number.
	 */
	public List<Bracelet> braceletlist = new ArrayList<Bracelet>();
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns the in-process binder, so callers get this service object directly through
		// getService().
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "start onCreate~~~");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "start onDestroy~~~");
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "start onUnbind~~~");
		return super.onUnbind(intent);
	}

	/**
	 * Checks, in order, that the manager exists, the adapter exists and Bluetooth is enabled, and
	 * returns false at the first failure. The buffers are allocated only on success, so parsing
	 * before a successful call would hit unset arrays.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) Pelridex_BT_Service.this.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		
		// 56 equals 7 day indexes times 8 pages per day (pages 0-3 hold steps and 4-7 hold
		// distance, six hours each).
		historyValue = new byte[56][17];
		
		// init sport data
		for (int i = 0; i < 7; i++) {
			sportData[i] = new SportData();
			for (int j = 0; j <24; j++) {
				sportData[i].sdd[j] = new SportDataDay();
			}
		}
		return true;
	}
	
	/**
	 * Clears earlier results, scans for 5000 ms, then stops and connects to the first listed
	 * wristband. new Handler() binds to the calling thread's Looper, so the caller must run on a
	 * thread that has one.
	 */
	public void SearchBracelet(){
		braceletlist.clear();
		scanLeDevice(true);
		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						scanLeDevice(false);
						// 只连接扫描到的第一个手环
						Iterator<Bracelet> iterator = braceletlist.iterator();
						if (iterator.hasNext()) {
							Bracelet bracelet = iterator.next();
							try {
								Thread.sleep(1);
								// connect() replaces mBluetoothGatt and records the handle for
								// disconnectBraceletAll. suuid is left as it is, so when it is
								// null the pairing write follows discovery.
								connect(bracelet.getUuid());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}, 5000);
	}
	/**
	 * Finds the scanned wristband whose pair number equals pairNum, for example the part "1234" of
	 * an advertised name "X-1234". If several match, the last one wins. When one matches, all
	 * search connections are dropped. The result is its address or null.
	 */
	public String pairBracelet(String pairNum){
		pairuuid = null;
		for (Iterator<Bracelet> iterator = braceletlist.iterator(); iterator.hasNext();) {
			Bracelet bracelet = iterator.next();
			if(pairNum.equals(bracelet.getPairNum())){
				pairuuid = bracelet.getUuid();
			}
		}
		if(pairuuid != null){
			disconnectBraceletAll();
		}
		return pairuuid;
	}
	
	/**
	 * Setting suuid before connecting makes discovery broadcast GATT_SERVICES_DISCOVERED directly,
	 * with no pairing write.
	 */
	public void connectBracelet(String uuid) {
		suuid = uuid;
		connectItem(suuid);
	}
	
	public void setSuuid(String uuid){
		suuid = uuid;
	}
	
	/**
	 * After disconnect, close() frees the handle and sets mBluetoothGatt to null, so the read and
	 * write methods need a new connection first.
	 */
	public void disconnectBracelet() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
		close();
	}
	
	/**
	 * Disconnects every handle opened by connect() and clears the list. The handle whose device
	 * address equals pairuuid is kept in mBluetoothGatt just long enough for close() to release
	 * it.
	 */
	public void disconnectBraceletAll() {
		if (mBluetoothAdapter == null || bluetoothGattList.size()==0) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		for (Iterator<BluetoothGatt> iterator = bluetoothGattList.iterator(); iterator.hasNext();) {
			BluetoothGatt bluetoothGatt = iterator.next();
			bluetoothGatt.disconnect();
			if(bluetoothGatt.getDevice().getAddress().equals(pairuuid)){
				mBluetoothGatt = bluetoothGatt;
			}
		}
		bluetoothGattList.clear();
		close();
	}

	/**
	 * The level arrives asynchronously and is broadcast as dl_DATA by parsing2a19.
	 */
	public void readBatteryValue() {

		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.battery_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.battery_level_UUID);
			if (paircha != null) {
				readCharacteristic(paircha);
			}
		}
	}

	// Returns the last signal strength read and asks for a new one, which arrives in onReadRemoteRssi.
	public int readRssiValue() {
		mBluetoothGatt.readRemoteRssi();
		return lastRssi;
	}
	
	/**
	 * The reply is decoded by parsingF019 and broadcast as dq_DATA.
	 */
	public void readCurrentValue() {

		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.movementData_current_UUID);
			if (paircha != null) {
				readCharacteristic(paircha);
			}
		}
	}
	
	/**
	 * Starts the paging chain. Each reply is handled in parsingF014, which requests the next page
	 * until 56 verified pages are stored.
	 */
	public void readHistoryValue() {

		historyCount=0;
		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.movementData_UUID);
			if (paircha != null) {
				readCharacteristic(paircha);
			}
		}
	}
	
	/**
	 * Reads the same characteristic again. Every reply carries its own day and page index in byte
	 * 1, so pages are placed by that index, not by arrival order.
	 */
	private void readNextHistoryPage() {

		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.movementData_UUID);
			if (paircha != null) {
				readCharacteristic(paircha);
			}
		}
	}

	public void readPersonalInfo() {

		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.personal_UUID);
			if (paircha != null) {
				readCharacteristic(paircha);
			}
		}
	}

	/**
	 * Builds an 8-byte frame: 0xf5, height, weight, age, gender (age comes before gender, unlike
	 * the parameter order), the target as two big-endian bytes, then the checksum. Each field
	 * keeps only its low 8 bits; a target of 10000 becomes 0x27 0x10. Non-numeric text throws
	 * NumberFormatException.
	 */
	public void writePersonalInfo(String height, String weight, String gender, String age, String target) {
		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.personal_UUID);
			if (paircha != null) {
				byte[] xval = new byte[8];
				int i = 0;
				xval[i++] = (byte) 0xf5;
				xval[i++] = (byte) Integer.parseInt(height);
				xval[i++] = (byte) Integer.parseInt(weight);
				xval[i++] = (byte) Integer.parseInt(age);
				xval[i++] = (byte) Integer.parseInt(gender);
				xval[i++] = (byte) ((Integer.parseInt(target) >> 8) & 0xff);
				xval[i++] = (byte) (Integer.parseInt(target) & 0xff);
				PktCalcCheckSum(xval, xval.length);
				writeCharacteristic(paircha, xval);
			}
		}
	}

	public void readDate() {

		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.date_UUID);
			if (paircha != null) {
				readCharacteristic(paircha);
			}
		}
	}
	
	public void readVersions() {

		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.device_versions_UUID);
			if (paircha != null) {
				readCharacteristic(paircha);
			}
		}
	}

	/**
	 * The year is sent as an offset from 2000, and the month and day are zero-based. Month 12 is
	 * sent as 11 and day 1 as 0. parsingF016 reverses this.
	 */
	public void writeDate(String yyyy, String MM, String dd, String HH, String mm, String ss) {
		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.date_UUID);
			if (paircha != null) {
				byte[] xval = new byte[8];
				int i = 0;
				xval[i++] = (byte) 0xf5;
				xval[i++] = (byte) (Integer.parseInt(yyyy) - 2000);
				xval[i++] = (byte) (Integer.parseInt(MM) - 1);
				xval[i++] = (byte) (Integer.parseInt(dd) - 1);
				xval[i++] = (byte) Integer.parseInt(HH);
				xval[i++] = (byte) Integer.parseInt(mm);
				xval[i++] = (byte) Integer.parseInt(ss);
				PktCalcCheckSum(xval, xval.length);
				writeCharacteristic(paircha, xval);
			}
		}
	}
	
	/**
	 * Each entry has the form "type/valid/f0,...,f6/HH:mm". The arrays and both packet loops use
	 * indexes 0..7, so exactly eight entries are needed. More entries overflow the arrays, and
	 * fewer make weekarr.get fail. Two 19-byte packets go out: byte 1 is the packet number, bytes
	 * 2..17 hold four alarms of four bytes each, and byte 18 is the checksum.
	 */
	public void writeClock(List<String> clockData){
		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.clock_UUID);
			if (paircha != null) {
				int [] hour = new int[8];
				int [] minute = new int[8];
				int [] valid = new int[8];
				int [] type = new int[8];
				List<String> weekarr = new ArrayList<String>();
				for (int i = 0; i < clockData.size(); i++) {
					String itemclock = clockData.get(i);
					type[i]=Integer.parseInt(itemclock.split("/")[0]);
					valid[i]=Integer.parseInt(itemclock.split("/")[1]);
					weekarr.add(itemclock.split("/")[2]);
					hour[i]=Integer.parseInt(itemclock.split("/")[3].split(":")[0]);
					minute[i]=Integer.parseInt(itemclock.split("/")[3].split(":")[1]);
				}
				
				// 第一包：闹钟 0~3
				byte[] xval = new byte[19];
				int k = 2;
				xval[0] = (byte) 0xf5;
				xval[1] = (byte) 0x00;
				for (int i = 0; i < 4; i++) {
					xval[k++] = (byte) type[i];
					// A nonzero valid flag adds bit 0x80 to the seven-bit weekday mask.
					xval[k++] = (byte) (valid[i]==0?weekValue(weekarr.get(i)):(weekValue(weekarr.get(i))|0x80));
					xval[k++] = (byte) hour[i];
					xval[k++] = (byte) minute[i];
				}
				PktCalcCheckSum(xval, xval.length);
				writeCharacteristic(paircha, xval);
				try {
					// Blocks the caller for one second between the two writes, which reuse the
					// same array.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 第二包：闹钟 4~7
				xval[0] = (byte) 0xf5;
				xval[1] = (byte) 0x01;
				k = 2;
				for (int i = 4; i < 8; i++) {
					xval[k++] = (byte) type[i];
					xval[k++] = (byte) (valid[i]==0?weekValue(weekarr.get(i)):(weekValue(weekarr.get(i))|0x80));
					xval[k++] = (byte) hour[i];
					xval[k++] = (byte) minute[i];
				}
				PktCalcCheckSum(xval, xval.length);
				writeCharacteristic(paircha, xval);
			}
		}
	}
	
	/**
	 * Maps seven comma-separated 0/1 flags to bits 0x40 down to 0x01, so "1,0,0,0,0,0,1" gives
	 * 0x41. Values other than 0 or 1 add nothing, and fewer than seven fields throw.
	 */
	private int weekValue(String value){
		int weekint = 0;
		String[] weekarray = value.split(",");
		if(Integer.parseInt(weekarray[0])==0)
			weekint |= 0x00;
		else if(Integer.parseInt(weekarray[0])==1)
			weekint |= 0x40;
		if(Integer.parseInt(weekarray[1])==0)
			weekint |= 0x00;
		else if(Integer.parseInt(weekarray[1])==1)
			weekint |= 0x20;
		if(Integer.parseInt(weekarray[2])==0)
			weekint |= 0x00;
		else if(Integer.parseInt(weekarray[2])==1)
			weekint |= 0x10;
		if(Integer.parseInt(weekarray[3])==0)
			weekint |= 0x00;
		else if(Integer.parseInt(weekarray[3])==1)
			weekint |= 0x08;
		if(Integer.parseInt(weekarray[4])==0)
			weekint |= 0x00;
		else if(Integer.parseInt(weekarray[4])==1)
			weekint |= 0x04;
		if(Integer.parseInt(weekarray[5])==0)
			weekint |= 0x00;
		else if(Integer.parseInt(weekarray[5])==1)
			weekint |= 0x02;
		if(Integer.parseInt(weekarray[6])==0)
			weekint |= 0x00;
		else if(Integer.parseInt(weekarray[6])==1)
			weekint |= 0x01;
		return weekint;
	}
	/**
	 * 18-byte frame with 0xf5, the start value at byte 1, the end value at byte 3, zeros through
	 * byte 16, and the checksum at byte 17.
	 */
	public void writeSleep(String start,String end){
		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.sleep_UUID);
			if (paircha != null) {
				byte[] xval = new byte[18];
				int i = 0;
				xval[i++] = (byte) 0xf5;
				xval[i++] = (byte) Integer.parseInt(start);
				xval[i++] = 0;
				xval[i++] = (byte) Integer.parseInt(end);
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				PktCalcCheckSum(xval, xval.length);
				writeCharacteristic(paircha, xval);
			}
		}
	}
	
	/**
	 * Same layout as writeSleep, written to a different characteristic.
	 */
	public void writeWR(String start,String end){
		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.wr_UUID);
			if (paircha != null) {
				byte[] xval = new byte[18];
				int i = 0;
				xval[i++] = (byte) 0xf5;
				xval[i++] = (byte) Integer.parseInt(start);
				xval[i++] = 0;
				xval[i++] = (byte) Integer.parseInt(end);
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				PktCalcCheckSum(xval, xval.length);
				writeCharacteristic(paircha, xval);
			}
		}
	}
	
	/**
	 * Same 18-byte layout, with the single value at byte 2.
	 */
	public void writeJZ(String hour){
		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.jz_UUID);
			if (paircha != null) {
				byte[] xval = new byte[18];
				int i = 0;
				xval[i++] = (byte) 0xf5;
				xval[i++] = 0;
				xval[i++] = (byte) Integer.parseInt(hour);
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				PktCalcCheckSum(xval, xval.length);
				writeCharacteristic(paircha, xval);
			}
		}
	}
	/**
	 * Same 18-byte layout, with the type at byte 1.
	 */
	public void writeCall(String type){
		BluetoothGattService pairService = mBluetoothGatt.getService(UUidConfig.main_service_UUID);
		if (pairService != null) {
			BluetoothGattCharacteristic paircha = pairService.getCharacteristic(UUidConfig.Alarm_UUID);
			if (paircha != null) {
				byte[] xval = new byte[18];
				int i = 0;
				xval[i++] = (byte) 0xf5;
				xval[i++] = (byte) Integer.parseInt(type);
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				xval[i++] = 0;
				PktCalcCheckSum(xval, xval.length);
				writeCharacteristic(paircha, xval);
			}
		}
	}

	public boolean isconnectPeripheral() {
		return (connstate == BluetoothProfile.STATE_CONNECTED);
	}

	/*
	 * 电量
	 */
	private void parsing2a19(byte[] xval) {
		String value = String.valueOf(xval[0]);
		broadcastUpdate(dl_DATA,value);
	}

	/*
	 * 实时运动数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void parsingF019(byte[] xval) {
		byte[][] xitem = new byte[4][4];
		if (PktVerify(xval, xval.length)) {
			xitem[0][0] = 0;
			xitem[0][1] = 0;
			xitem[0][2] = xval[2];
			xitem[0][3] = xval[1];
			int dateCode = bytesToInt(xitem[0], 0);
			int year = ((dateCode & 0x7e00) >> 9) + 2000;
			int month = ((dateCode & 0x01e0) >> 5) + 1;
			int day = (dateCode & 0x001f) + 1;
			int hour = xval[3];
			String dateHour = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + " " + String.valueOf(hour);
			
			// Parsing and formatting again zero-pads the text, so a month of 5 and hour of 7 come
			// out as 05 and 07.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
			Date date = null;
			try {
				date = sDateFormat.parse(dateHour);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        dateHour = sDateFormat.format(date);
			
			xitem[1][0] = xval[9];
			xitem[1][1] = xval[8];
			xitem[1][2] = xval[7];
			xitem[1][3] = xval[6];
			String step = String.valueOf(bytesToInt(xitem[1], 0));
			xitem[2][0] = xval[13];
			xitem[2][1] = xval[12];
			xitem[2][2] = xval[11];
			xitem[2][3] = xval[10];
			String distance = String.valueOf(bytesToInt(xitem[2], 0)/10);
			xitem[3][0] = xval[17];
			xitem[3][1] = xval[16];
			xitem[3][2] = xval[15];
			xitem[3][3] = xval[14];
			String calorie = String.valueOf(bytesToInt(xitem[3], 0)/100);
			
			String value = dateHour + "," + step + "," + distance + "," + calorie;
			broadcastUpdate(dq_DATA, value);
		}
	}
	/*
	 * 历史运动数据
	 */
	private void parsingF014(byte[] xval) {
		if (!PktVerify(xval, xval.length)) {
			readNextHistoryPage();
		}else{
			historyValue[historyCount]=xval;
			historyCount++;
			if(historyCount==56)
				handleParsingF014(historyValue);
			else
				readNextHistoryPage();
		}
			
	}
	
	/*
	 * 历史运动数据 处理
	 */
	private void handleParsingF014(byte[][] xval){
		for (int i = 0; i < xval.length; i++) {
			handleParsingF014Item(xval[i]);
		}
		for (int j = 0; j < 7; j++) {
			for (int k = 0; k < 24; k++) {
				String dateHour = String.valueOf(sportData[j].getRq()) + " " + sportData[j].sdd[k].getHh();
				String steps = sportData[j].sdd[k].getStep();
				String distance = sportData[j].sdd[k].getDis();
				String calories = "0";

				String value = dateHour + "," + steps + "," + distance + "," + calories;
				broadcastUpdate(ls_DATA, value);
			}
		}
	}
	/*
	 * 历史运动数据 处理
	 */
	private void handleParsingF014Item(byte[] xval) {
		// 第二个字节的高4位：天的序号
		int dayindex = ((xval[1] >> 4) & 0x0f);
		if (dayindex >= sportData.length) {
			Log.w(TAG, "history day index out of range: " + dayindex);
			return;
		}
		// 第二个字节的低4位：0~3为步数数据，4~7为距离数据
		int pagindex = xval[1] & 0x0f; 
		byte[][] xitem = new byte[4][4];
		// 处理日期数据
		xitem[0][0] = 0;
		xitem[0][1] = 0;
		xitem[0][2] = xval[3];
		xitem[0][3] = xval[2];
		// Same date packing as parsingF019, read from bytes 2 (low) and 3 (high).
		int dateCode = bytesToInt(xitem[0], 0);
		int year = ((dateCode & 0x7e00) >> 9) + 2000;
		int month = ((dateCode & 0x01e0) >> 5) + 1;
		int day = (dateCode & 0x001f) + 1;
		String date = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
		sportData[dayindex].setRq(date);
		// 处理运动数据
		if (pagindex == 0 || pagindex == 1 || pagindex == 2 || pagindex == 3) {
			handleParsingF014ItemHH(xval, 1, pagindex, dayindex);
		} else if (pagindex == 4 || pagindex == 5 || pagindex == 6 || pagindex == 7) {
			handleParsingF014ItemHH(xval, 2, pagindex, dayindex);
		}

	}
	
	/*
	 * 历史运动数据 处理
	 */
	private void handleParsingF014ItemHH(byte[] xval,int type,int pagindex,int dayindex){
		int j=4;
		byte[][] xitem = new byte[7][4];
		if(type==1){
			for (int i = 0; i < 6; i++) {
				xitem[i][0] = 0;
			  	xitem[i][1] = 0;
				xitem[i][3] = xval[j++];
				xitem[i][2] = xval[j++];
				String value=String.valueOf(bytesToInt(xitem[i], 0));
				sportData[dayindex].sdd[pagindex*6+i].setHh(String.valueOf(pagindex*6+i));
				sportData[dayindex].sdd[pagindex*6+i].setStep(value);	
			}
		}else if(type==2){
			for (int i = 0; i < 6; i++) {
				xitem[i][0] = 0;
			  	xitem[i][1] = 0;
				xitem[i][3] = xval[j++];
				xitem[i][2] = xval[j++];
				sportData[dayindex].sdd[(pagindex-4)*6+i].setHh(String.valueOf((pagindex-4)*6+i));
				String value=String.valueOf(bytesToInt(xitem[i], 0));
				sportData[dayindex].sdd[(pagindex-4)*6+i].setDis(value);
			}
						
		}
	}
	/*
	 * 查询个人基本信息
	 */
	private void parsingF013(byte[] xval) {
		byte[][] xitem = new byte[1][4];
		if (PktVerify(xval, xval.length)) {
			xitem[0][0] = 0;
			xitem[0][1] = 0;
			xitem[0][2] = xval[5];
			xitem[0][3] = xval[6];
			String target = String.valueOf(bytesToInt(xitem[0], 0));
			String value = String.valueOf(xval[1] & 0xff) + "," + String.valueOf(xval[2] & 0xff) + ","
					+ String.valueOf(xval[3] & 0xff) + "," + String.valueOf(xval[4] & 0xff) + "," + target;
			broadcastUpdate(info_DATA, value);
		}
	}

	/*
	 * 查询当前时间
	*/ 
	private void parsingF016(byte[] xval) {
		if (PktVerify(xval, xval.length)) {
			String value = "20" + String.valueOf(xval[1]) + "-" + String.valueOf(xval[2] + 1) + "-"
					+ String.valueOf(xval[3] + 1) + " " + String.valueOf(xval[4]) + ":" + String.valueOf(xval[5]) + ":"
					+ String.valueOf(xval[6]);
			broadcastUpdate(time_DATA, value);
		}
	}

	/*
	 * 查询软硬件版本信息
	 */
	private void parsingF012(byte[] xval) {
		if (PktVerify(xval, xval.length)) {
			String value = "hw:" + String.valueOf(xval[1]) + "." + String.valueOf(xval[2])+"."
					+ String.valueOf(xval[3]) + "." + String.valueOf(xval[4])+" sw:"
					+ String.valueOf(xval[5]) + "." + String.valueOf(xval[6])+ "." 
					+String.valueOf(xval[7])+ "." + String.valueOf(xval[8]);
			broadcastUpdate(versions_DATA, value);
		}

	}

	/**
	 * Keeps devices whose name contains the marker text. It splits the name on '-': the first part
	 * is the name and the second is the pair number, so such a name must contain a '-'. A pair
	 * number already listed is skipped, which keeps repeated advertisements from adding
	 * duplicates.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.d("", "onScanResult() - device=" + device.getName() + ", rssi=" + rssi);
			if (device.getName() != null && device.getName().indexOf("Pelridex")!=-1) {
				boolean listed = false;
				for (Bracelet listedBracelet : braceletlist) {
					if(listedBracelet.getPairNum().equals(device.getName().split("-")[1])){
						listed = true;
					}
				}
				if(!listed){
					Bracelet bracelet = new Bracelet();
					bracelet.setName(device.getName().split("-")[0]);
					bracelet.setPairNum(device.getName().split("-")[1]);
					bracelet.setUuid(device.getAddress());
					bracelet.setStatus("no");
					braceletlist.add(bracelet);
				}
			}
		}
	};
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			System.out.println("=======status:" + newState);
			// Records every state change and mirrors "connected" into the shared static flag
			// before acting on it.
			connstate=newState;
			GncConstants.isPelridexConnected = (newState == BluetoothProfile.STATE_CONNECTED);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Service discovery is the next step on connect. onServicesDiscovered reports the
				// result.
				gatt.discoverServices();
			} else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				broadcastUpdate(GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "onServicesDiscovered received: " +  gatt.getDevice().getAddress());
				// With no selected address, it writes the pairing byte, and
				// GATT_SERVICES_DISCOVERED is broadcast later from onCharacteristicWrite.
				// Otherwise it broadcasts at once.
				if ( suuid==null ){
					BluetoothGattService pairService = gatt.getService(UUidConfig.main_service_UUID);
					final BluetoothGattCharacteristic paircha; 
					if (pairService != null) {
						paircha = pairService.getCharacteristic(UUidConfig.device_pair_old_UUID);
						if (paircha != null) {
							WritePair(paircha);
						}
					}
				}else{
					broadcastUpdate(GATT_SERVICES_DISCOVERED);
				}
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		// Writes the single byte 0x01 one second later on a daemon Timer thread. The write goes
		// through mBluetoothGatt, not the gatt passed to the callback.
		private void WritePair(final BluetoothGattCharacteristic paircha) {
			TimerTask task = new TimerTask() {
				public void run() {
					byte[] value = { 0x01 };
					writeCharacteristic(paircha, value);
					
				}
			};
			final Timer timer = new Timer(true);
			timer.schedule(task, 1000);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				String uid = characteristic.getUuid().toString();
				if (uid.equals(UUidConfig.movementData_current_UUID.toString())) {
					parsingF019(characteristic.getValue());
				}else if(uid.equals(UUidConfig.movementData_UUID.toString())){
					parsingF014(characteristic.getValue());	
				} else if (uid.equals(UUidConfig.personal_UUID.toString())) {
					parsingF013(characteristic.getValue());
				} else if (uid.equals(UUidConfig.date_UUID.toString())) {
					parsingF016(characteristic.getValue());
				} else if (uid.equals(UUidConfig.device_versions_UUID.toString())) {
					parsingF012(characteristic.getValue());
				} else if (uid.equals(UUidConfig.battery_level_UUID.toString())) {
					parsing2a19(characteristic.getValue());
				}
			}
		}
 
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			System.out.println("onDescriptorWriteonDescriptorWrite = " + status + ", descriptor ="
					+ descriptor.getUuid().toString());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (characteristic.getValue() != null)
				System.out.println(characteristic.getStringValue(0));
			System.out.println("--------onCharacteristicChanged-----");
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			System.out.println("rssi = " + rssi);
			// Stored whatever the status, and returned by the next readRssiValue call.
			lastRssi = rssi;
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			System.out.println("--------write success----- status:" + status);
			
			String uid = characteristic.getUuid().toString();
			if (uid.equals(UUidConfig.device_pair_old_UUID.toString())) {
				broadcastUpdate(GATT_SERVICES_DISCOVERED);
			}
		}
	};

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Always opens a new handle with autoConnect false and makes it the current one. The previous
	 * handle is not closed but stays in bluetoothGattList.
	 */
	private boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		 mBluetoothGatt = device.connectGatt(Pelridex_BT_Service.this, false, mGattCallback);
		 bluetoothGattList.add(mBluetoothGatt);
		 Log.d(TAG, "Trying to create a new connection.");
		return true;
	}

	/**
	 * If the current handle is for the same address, it reconnects that handle and returns
	 * connect()'s result. Otherwise it opens a new handle that is not added to bluetoothGattList.
	 */
	private boolean connectItem(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// A connection to another device is closed, so that the requested one is connected.
		if (mBluetoothGatt != null && !address.equals(mBluetoothGatt.getDevice().getAddress())) {
			close();
		}
		if (mBluetoothGatt != null) {
			if (mBluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		 mBluetoothGatt = device.connectGatt(Pelridex_BT_Service.this, false, mGattCallback);
		 Log.d(TAG, "Trying to create a new connection.");
		return true;
	}

	/**
	 * Releases the current handle and sets it to null. The same object stays in bluetoothGattList
	 * if it was added there.
	 */
	private void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * WRITE_TYPE_DEFAULT asks for a write with response, which is what triggers
	 * onCharacteristicWrite.
	 */
	private void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		characteristic.setValue(value);
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * The extra is stored under the action string itself, so receivers read it with the same
	 * constant.
	 */
	private void broadcastUpdate(final String action, String value) {
		final Intent intent = new Intent(action);
		intent.putExtra(action, value);
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		public Pelridex_BT_Service getService() {
			return Pelridex_BT_Service.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Adds each byte from index 1 to nLen-2, XORed with its index, and stores the low 8 bits in
	 * the last byte; byte 0 is not included. For the frame f5 10 20 ck, ck = (0x10^1)+(0x20^2) =
	 * 0x33. Sign extension does not change the low 8 bits, so this agrees with PktVerify.
	 */
	private void PktCalcCheckSum(byte[] hBuff, int nLen) {
		int nSum = 0;
		for (int i = 1; i < nLen - 1; i++) {
			nSum = nSum + ((hBuff[i]) ^ i);
		}

		hBuff[nLen - 1] = (byte) nSum;
		return;
	}

	/**
	 * Rejects frames without the 0xf5 header, then repeats the checksum sum with unsigned bytes
	 * and compares the result with the last byte.
	 */
	private boolean PktVerify(byte[] hBuff, int nLen) {
		if (hBuff[0] == (byte) 0xf5) {
			byte nSum = 0;
			for (byte i = 1; i < nLen - 1; i++) {
				nSum = (byte) (nSum + ((hBuff[i] & 0xff) ^ i));
			}

			return nSum == hBuff[nLen - 1];
		} else {
			return false;
		}
	}

	/**
	 * Big-endian join of four bytes from offset; {0,0,0x27,0x10} gives 10000.
	 */
	private int bytesToInt(byte[] data, int offset) {
		int num = 0;
		for (int i = offset; i < offset + 4; i++) {
			num <<= 8;
			num |= (data[i] & 0xff);
		}
		return num;
	}

	/**
	 * One scan result. uuid holds the device's MAC address, and status is set to "no" when the
	 * result is added.
	 */
	private class Bracelet {
		private String name;
		private String pairNum;
		private String uuid;
		private String status;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPairNum() {
			return pairNum;
		}

		public void setPairNum(String pairNum) {
			this.pairNum = pairNum;
		}

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	/**
	 * One hourly slot. The hour, steps and distance are stored as decimal strings, set by
	 * handleParsingF014ItemHH.
	 */
	private class SportDataDay {

		private String hh = null;
		private String step = null;
		private String dis = null;
		private String col = null;

		public String getStep() {
			return step;
		}

		public void setStep(String step) {
			this.step = step;
		}

		public String getHh() {
			return hh;
		}

		public void setHh(String hh) {
			this.hh = hh;
		}

		public String getDis() {
			return dis;
		}

		public void setDis(String dis) {
			this.dis = dis;
		}

		public String getCol() {
			return col;
		}

		public void setCol(String col) {
			this.col = col;
		}
	}

	/**
	 * One day index. rq is an unpadded "year-month-day" string, and sdd holds 24 hourly slots that
	 * initialize() allocates.
	 */
	private class SportData {

		private String rq = null;
		public SportDataDay[] sdd = new SportDataDay[24];

		public String getRq() {
			return rq;
		}

		public void setRq(String rq) {
			this.rq = rq;
		}
	}

}
