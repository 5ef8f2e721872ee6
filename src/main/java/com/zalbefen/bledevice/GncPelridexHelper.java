/*
 * Encodes and decodes the packets a BLE wearable exchanges over characteristics of one GATT
 * service. Every packet starts with 0xf5 and ends with a byte checksum, which PktCalcCheckSum
 * writes and PktVerify checks. The read* and write* methods locate a characteristic with
 * findCharacteristicInGatt and start an asynchronous read or write. The parse* methods decode the
 * value the caller later receives in its read callback and return a delimited string, or null.
 * History sync keeps state: parseMovement stores valid packets in historyValue and chains reads
 * until 56 are held, then fills the 7-day by 24-hour sportData grid and broadcasts one intent per
 * hour slot.
 */
package com.zalbefen.bledevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class GncPelridexHelper {

    private Context mContext;
    /**
     * Number of valid history packets stored in the current sync, 0 to 56. It is reset to 0 only
     * when the 56th arrives, so an interrupted sync resumes counting where it stopped.
     */
    private int historyCount = 0;
    /**
     * One slot per history page. parseMovement replaces the slots with the received packet arrays,
     * so the 17-byte arrays allocated in the constructor are only initial contents.
     */
    private byte[][] historyValue;
    /**
     * Seven day slots, each with 24 hourly entries. Values persist across syncs, so a slot that no
     * new packet touches keeps what an earlier sync wrote.
     */
    private SportData[] sportData = new SportData[7];

    /**
     * Allocates every day and hour object up front so the parsers can call setters without null
     * checks. The string fields inside stay null until a packet fills them.
     */
    public GncPelridexHelper(Context context) {
        mContext = context;
        historyValue = new byte[56][17];
        for (int i = 0; i < 7; i++) {
            sportData[i] = new SportData();
            for (int j = 0; j < 24; j++) {
                sportData[i].sdd[j] = new SportDataDay();
            }
        }
    }

    /**
     * Sends an implicit broadcast carrying the string under the EXTRA_DATA key; receivers match on
     * the action.
     */
    private void sendBroadcast(String action, String extraData) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.drarilio.bluetooth.le.EXTRA_DATA", extraData);
        mContext.sendBroadcast(intent);
    }

    /**
     * One day of history. rq holds the date as year-month-day without zero padding, e.g. 2021-3-4,
     * and sdd is indexed by hour 0 to 23.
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

    /**
     * One hour of history. hh is the hour index as text, step comes from pages 0 to 3 of that day
     * and dis from pages 4 to 7.
     */
    private class SportDataDay {
        private String hh = null;
        private String step = null;
        private String dis = null;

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
    }


    /**
     * Reads four bytes big-endian from offset, so {0,0,0x01,0x2C} gives 300. Callers copy device
     * bytes in reverse to decode little-endian fields. A top byte of 0x80 or more yields a
     * negative int.
     */
    private int bytesToInt(byte[] data, int offset) {
        int num = 0;
        for (int i = offset; i < offset + 4; i++) {
            num <<= 8;
            num |= (data[i] & 0xFF);
        }
        return num;
    }

    /**
     * Stores in the last byte the 8-bit sum of each byte XORed with its index, over indexes 1 to
     * nLen-2, so the 0xf5 header is excluded. Example: {f5,10,20,cs} gives (0x10^1)+(0x20^2) =
     * 0x11+0x22 = 0x33. Overflow wraps within the byte.
     */
    private void PktCalcCheckSum(byte[] hBuff, int nLen) {
        byte nSum = 0;
        int i;
        for (i = 0x01; i < nLen - 1; i++)
            nSum += ((hBuff[i]) ^ i);
        hBuff[nLen - 1] = nSum;
    }

    /**
     * Accepts a packet only when it is non-null, nLen lies in 2..length, byte 0 is 0xf5, and the
     * last byte equals the same XOR-index sum that PktCalcCheckSum produces.
     */
    private boolean PktVerify(byte[] hBuff, int nLen) {
        byte nSum = 0;
        int i;
        if (hBuff == null || nLen < 2 || nLen > hBuff.length) {
            return false;
        }
        // hBuff[0] -- 命令类型 只收 0xf5指令
        if (hBuff[0] == (byte) 0xf5) {
            // Masking with 0xFF here but not in PktCalcCheckSum changes only bits above the low
            // eight, which the byte sum drops, so both compute the same value.
            for (i = 0x01; i < nLen - 1; i++)
                nSum += ((hBuff[i] & 0xFF) ^ i);
            if (nSum == hBuff[nLen - 1])
                return true;
        }
        return false;
    }

    /**
     * Verifies the checksum over the whole array, so a packet longer than minLength passes only if
     * its last byte is the checksum.
     */
    private boolean isValidPacket(byte[] packet, int minLength) {
        return packet != null && packet.length >= minLength && PktVerify(packet, packet.length);
    }

    /**
     * Packs a comma list of seven 0/1 flags into bits 0x40 down to 0x01, first field highest,
     * leaving bit 0x80 for the enabled flag that writeClock adds. Example: "1,0,0,0,0,0,1" gives
     * 0x41. Values other than 0 or 1 set no bit. Fewer than seven fields throws
     * ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
     */
    private int weekValue(String value) {
        int weekint = 0;

        String[] weekarray = value.split(",");
        if (Integer.parseInt(weekarray[0]) == 0) {
            weekint |= 0x00;
        } else if (Integer.parseInt(weekarray[0]) == 1) {
            weekint |= 0x40;
        }

        if (Integer.parseInt(weekarray[1]) == 0) {
            weekint |= 0x00;
        } else if (Integer.parseInt(weekarray[1]) == 1) {
            weekint |= 0x20;
        }

        if (Integer.parseInt(weekarray[2]) == 0) {
            weekint |= 0x00;
        } else if (Integer.parseInt(weekarray[2]) == 1) {
            weekint |= 0x10;
        }
        if (Integer.parseInt(weekarray[3]) == 0) {
            weekint |= 0x00;
        } else if (Integer.parseInt(weekarray[3]) == 1) {
            weekint |= 0x08;
        }
        if (Integer.parseInt(weekarray[4]) == 0) {
            weekint |= 0x00;
        } else if (Integer.parseInt(weekarray[4]) == 1) {
            weekint |= 0x04;
        }
        if (Integer.parseInt(weekarray[5]) == 0) {
            weekint |= 0x00;
        } else if (Integer.parseInt(weekarray[5]) == 1) {
            weekint |= 0x02;
        }
        if (Integer.parseInt(weekarray[6]) == 0) {
            weekint |= 0x00;
        } else if (Integer.parseInt(weekarray[6]) == 1) {
            weekint |= 0x01;
        }

        return weekint;
    }

    /**
     * Decodes all packets into sportData first, then broadcasts every one of the 7 × 24 = 168
     * slots, including any that no packet filled.
     */
    private void handleParsingF014(byte[][] packets) {
        for (int i = 0; i < packets.length; i++) {
            handleParsingF014Item(packets[i]);
        }
        for (int j = 0; j < 7; j++) {
            for (int k = 0; k < 24; k++) {
                String dateHour = sportData[j].getRq() + " " + sportData[j].sdd[k].getHh();
                String steps = sportData[j].sdd[k].getStep();
                String distance = sportData[j].sdd[k].getDis();
                // Layout is "date hour|steps|distance|0", the four-field shape
                // parseMovementCurrent returns, with 0 in the calorie field.
                String value = dateHour + "|" + steps + "|" + distance + "|0";
                sendBroadcast("com.drarilio.bluetooth.le.pelridex.MOVEMENT_AVAILABLE", value);
            }
        }
    }

    /**
     * Reads the date and routes the packet by page. Packets under 16 bytes are dropped because the
     * hourly parser reads bytes 4 to 15.
     */
    private void handleParsingF014Item(byte[] packet) {
        if (packet == null || packet.length < 16) {
            return;
        }
        // Byte 1 holds the day slot in its high nibble and the page in its low nibble, so 0x25 is
        // day 2, page 5. Days 7 to 15 are skipped by the check below.
        int dayindex = (packet[1] >> 4) & 0x0F;
        int pagindex = (packet[1]) & 0x0F;
        if (dayindex >= sportData.length) {
            return;
        }
        byte[][] items = new byte[4][4];

        items[0][0] = 0;
        items[0][1] = 0;
        items[0][2] = packet[3];
        // The 16-bit date code is little-endian, with packet[2] low and packet[3] high.
        items[0][3] = packet[2];
        int dateCode = bytesToInt(items[0], 0);
        // Bits 9-14 hold years since 2000, bits 5-8 the month minus one, and bits 0-4 the day
        // minus one. Example: bytes 0x43,0x2A give 0x2A43, so year 21+2000, month 2+1, day 3+1,
        // which is 2021-3-4.
        int year = ((dateCode & 0x7E00) >> 9) + 2000;
        int month = ((dateCode & 0x1E0) >> 5) + 1;
        int day = (dateCode & 0x1f) + 1;
        String date = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
        sportData[dayindex].setRq(date);
        // Pages 0-3 carry steps and pages 4-7 distance, six hours each. One day therefore needs
        // eight pages and seven days need 56, the count parseMovement waits for. Pages 8-15 only
        // set the date.
        if (pagindex == 0x00 || pagindex == 0x01 || pagindex == 0x02 || pagindex == 0x03) {
            handleParsingF014ItemHH(packet, 1, pagindex, dayindex);
        } else if (pagindex == 0x04 || pagindex == 0x05 || pagindex == 0x06 || pagindex == 0x07) {
            handleParsingF014ItemHH(packet, 2, pagindex, dayindex);
        }
    }

    /**
     * Reads six little-endian 16-bit values from bytes 4 to 15 into hours page×6 onward (type 1)
     * or (page-4)×6 onward (type 2). Page 2 fills hours 12-17 with steps, and page 5 fills hours
     * 6-11 with distance. Values range from 0 to 65535.
     */
    private void handleParsingF014ItemHH(byte[] packet, int type, int pagindex, int dayindex) {
        int offset = 4;
        byte[][] items = new byte[7][4];
        if (type == 1) {
            for (int i = 0; i < 6; i++) {
                items[i][0] = 0;
                items[i][1] = 0;
                items[i][3] = packet[offset++];
                items[i][2] = packet[offset++];
                String value = String.valueOf(bytesToInt(items[i], 0));
                // hh is set from the slot index, so it always matches its position in sdd.
                sportData[dayindex].sdd[pagindex * 6 + i].setHh(String.valueOf(pagindex * 6 + i));
                sportData[dayindex].sdd[pagindex * 6 + i].setStep(value);
            }
        } else if (type == 2) {
            for (int i = 0; i < 6; i++) {
                items[i][0] = 0;
                items[i][1] = 0;
                items[i][3] = packet[offset++];
                items[i][2] = packet[offset++];
                sportData[dayindex].sdd[(pagindex - 4) * 6 + i].setHh(String.valueOf((pagindex - 4) * 6 + i));
                String value = String.valueOf(bytesToInt(items[i], 0));
                sportData[dayindex].sdd[(pagindex - 4) * 6 + i].setDis(value);
            }
        }
    }

    /**
     * Returns false when gatt is null. Otherwise it returns the result of
     * BluetoothGatt.writeCharacteristic, which reports only whether the write was started;
     * completion comes later in the GATT callback. WRITE_TYPE_DEFAULT requests a write with
     * response.
     */
    private boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

        boolean status = false;
        if (gatt != null) {
            characteristic.setValue(value);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            status = gatt.writeCharacteristic(characteristic);
            return status;
        }
        return status;
    }

    /**
     * Returns null if gatt is null or the service or characteristic is absent. getService finds
     * services only after discovery has run on this connection.
     */
    private BluetoothGattCharacteristic findCharacteristicInGatt(BluetoothGatt gatt, UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattCharacteristic characteristic = null;
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUUID);
            if (service != null) {
                characteristic = service.getCharacteristic(characteristicUUID);
            }
        }
        return characteristic;
    }


    // ======================================================================= //
    // ================================Read codes============================== //
    // ======================================================================= //

    public boolean readCurrentValue(BluetoothGatt gatt) {
        boolean readok = false;
        // Starts an asynchronous read of the current-activity characteristic; the value arrives in
        // the read callback, where parseMovementCurrent decodes it.
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GncConstants.GATT_SERVICE_PELRIDEX_MAIN, GncConstants.GATT_CHAR_PELRIDEX_MOVEMENT_CURRENT);
        if (characteristic != null) {
            readok = gatt.readCharacteristic(characteristic);
        }
        return readok;
    }

    /**
     * Called for each read result; values of other characteristics are ignored. Each accepted
     * packet is stored and another read is issued until 56 are held.
     */
    public void parseMovement(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_MOVEMENT)) {
            final byte[] packet = characteristic.getValue();
            // A packet needs at least 16 bytes and a correct checksum; the count check keeps the
            // index inside historyValue.
            if (isValidPacket(packet, 16) && historyCount < historyValue.length) {
                historyValue[historyCount++] = packet;
            } else {
                // A rejected packet is not counted and the same characteristic is read again, so a
                // bad read is retried.
                gatt.readCharacteristic(characteristic);
                return;
            }
            // all 56 history packets received: parse them, otherwise request the next one
            if (historyCount == 56) {
                // Reset before parsing so the next sync starts filling from slot 0.
                historyCount = 0;
                handleParsingF014(historyValue);
            } else {
                gatt.readCharacteristic(characteristic);
            }
        }
    }

    /**
     * Decodes an 18-byte current-activity packet into "yyyy-MM-dd HH|steps|distance|calories".
     * Returns null for other characteristics or invalid packets.
     */
    public String parseMovementCurrent(BluetoothGattCharacteristic characteristic) {
        String movementCurrent = null;
        if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_MOVEMENT_CURRENT)) {
            final byte[] packet = characteristic.getValue();
            byte[][] items = new byte[4][4];
            if (isValidPacket(packet, 18)) {

                items[0][0] = 0;
                items[0][1] = 0;
                // Uses the same date code as history packets, but at bytes 1 (low) and 2 (high);
                // byte 3 is the hour.
                items[0][2] = packet[2];
                items[0][3] = packet[1];
                int dateCode = bytesToInt(items[0], 0);
                int year = ((dateCode & 0x7E00) >> 9) + 2000;
                int month = ((dateCode & 0x1E0) >> 5) + 1;
                int day = (dateCode & 0x1f) + 1;
                int hh = packet[3];
                String dateHour = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + " " + String.valueOf(hh);
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
                Date date = null;
                try {
                    date = sDateFormat.parse(dateHour);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reformatting zero-pads month, day and hour, e.g. "2021-3-3 7" becomes
                // "2021-03-03 07". A failed parse leaves date null and format then throws.
                dateHour = sDateFormat.format(date);

                // Bytes 6-9 hold steps, little-endian; bytes 4 and 5 are not read.
                items[1][0] = packet[9];
                items[1][1] = packet[8];
                items[1][2] = packet[7];
                items[1][3] = packet[6];
                String steps = String.valueOf(bytesToInt(items[1], 0));

                items[2][0] = packet[13];
                items[2][1] = packet[12];
                items[2][2] = packet[11];
                items[2][3] = packet[10];
                // Bytes 10-13 hold distance, divided by 10 with integer division, so raw 1234
                // gives 123.
                String distance = String.valueOf(bytesToInt(items[2], 0) / 10);

                items[3][0] = packet[17];
                items[3][1] = packet[16];
                items[3][2] = packet[15];
                items[3][3] = packet[14];
                // Bytes 14-17 hold calories, divided by 100 with truncation, so raw 5678 gives 56.
                String burncalorie = String.valueOf(bytesToInt(items[3], 0) / 100);
                movementCurrent = dateHour + "|" + steps + "|" + distance + "|" + burncalorie;
            }
        }
        return movementCurrent;
    }

    /**
     * Decodes a 7-byte packet into "height,weight,age,gender,target"; the first four are single
     * unsigned bytes from 0 to 255.
     */
    public String parsePersonalInfo(BluetoothGattCharacteristic characteristic) {
        String personalInfo = null;
        if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_PERSONAL)) {
            final byte[] packet = characteristic.getValue();
            byte[][] items = new byte[1][4];
            if (isValidPacket(packet, 7)) {
                String height = String.valueOf(packet[1] & 0xFF);
                String weight = String.valueOf(packet[2] & 0xFF);
                String age = String.valueOf(packet[3] & 0xFF);
                String gender = String.valueOf(packet[4] & 0xFF);
                items[0][0] = 0;
                items[0][1] = 0;
                // Target is big-endian with packet[5] high, unlike the little-endian date and
                // counts; writePersonalInfo uses the same order. Example: 0x27,0x10 gives 10000.
                items[0][2] = packet[5];
                items[0][3] = packet[6];
                String target = String.valueOf(bytesToInt(items[0], 0));
                personalInfo = height + "," + weight + "," + age + "," + gender + "," + target;
            }
        }
        return personalInfo;
    }

    /**
     * Returns "20yy-m-d h:m:s" from bytes 1 to 6. Month and day are stored zero-based, the inverse
     * of writeDate.
     */
    public String parseDate(BluetoothGattCharacteristic characteristic) {
        String date = null;
        if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_DATE)) {
            final byte[] packet = characteristic.getValue();
            if (isValidPacket(packet, 7)) {
                // Example: bytes 21,2,3,7,5,9 give "2021-3-4 7:5:9". Fields print as signed bytes
                // without padding.
                date = "20" + String.valueOf(packet[1]) + "-" + String.valueOf(packet[2] + 1) + "-" + String.valueOf(packet[3] + 1) + " " + String.valueOf(packet[4]) + ":" + String.valueOf(packet[5]) + ":" + String.valueOf(packet[6]);
            }
        }
        return date;
    }

    public String parseVersion(BluetoothGattCharacteristic characteristic) {
        String version = null;
        if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_DEV_VERSION)) {
            final byte[] packet = characteristic.getValue();
            if (isValidPacket(packet, 9)) {
                String hw = String.valueOf(packet[1]) + "." + String.valueOf(packet[2]) + "." + String.valueOf(packet[3]) + "." + String.valueOf(packet[4]);
                String sw = String.valueOf(packet[5]) + "." + String.valueOf(packet[6]) + "." + String.valueOf(packet[7]) + "." + String.valueOf(packet[8]);
                version = "hw:" + hw + " sw:" + sw;
            }
        }
        return version;
    }


    /**
     * Starts an asynchronous read whose result parsePersonalInfo decodes. Returns false when the
     * characteristic cannot be found or the read is not started.
     */
    public boolean readPersonalInfo(BluetoothGatt gatt) {
        boolean readok = false;
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GncConstants.GATT_SERVICE_PELRIDEX_MAIN, GncConstants.GATT_CHAR_PELRIDEX_PERSONAL);
        if (characteristic != null) {
            readok = gatt.readCharacteristic(characteristic);
        }
        return readok;
    }

    /**
     * The result of this read is decoded by parseDate.
     */
    public boolean readDate(BluetoothGatt gatt) {
        boolean readok = false;
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GncConstants.GATT_SERVICE_PELRIDEX_MAIN, GncConstants.GATT_CHAR_PELRIDEX_DATE);
        if (characteristic != null) {
            readok = gatt.readCharacteristic(characteristic);
        }
        return readok;
    }

    /**
     * Starts history sync. Each result must be passed to parseMovement, which issues the follow-up
     * reads itself.
     */
    public boolean readHistoryValue(BluetoothGatt gatt) {
        boolean readok = false;
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GncConstants.GATT_SERVICE_PELRIDEX_MAIN, GncConstants.GATT_CHAR_PELRIDEX_MOVEMENT);
        if (characteristic != null) {
            readok = gatt.readCharacteristic(characteristic);
        }
        return readok;
    }

    /**
     * The result of this read is decoded by parseVersion.
     */
    public boolean readVersion(BluetoothGatt gatt) {
        boolean readok = false;
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GncConstants.GATT_SERVICE_PELRIDEX_MAIN, GncConstants.GATT_CHAR_PELRIDEX_DEV_VERSION);
        if (characteristic != null) {
            readok = gatt.readCharacteristic(characteristic);
        }
        return readok;
    }

    // ======================================================================= //
    // ===============================Write codes============================== //
    // ======================================================================= //

    public boolean writeDate(BluetoothGatt gatt, int y, int m, int d, int hh, int mm, int ss) {
        boolean writeok = false;
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GncConstants.GATT_SERVICE_PELRIDEX_MAIN, GncConstants.GATT_CHAR_PELRIDEX_DATE);
        if (characteristic != null) {
            // Encodes the year as an offset from 2000 and the month and day zero-based, the layout
            // parseDate reads back. Example: 2021-3-4 07:05:09 gives f5 15 02 03 07 05 09 plus the
            // checksum. Each value is truncated to a byte.
            byte[] orders = {(byte) 0xf5, (byte) (y - 2000), (byte) (m - 1), (byte) (d - 1), (byte) hh, (byte) mm, (byte) ss, (byte) 0x00};
            PktCalcCheckSum(orders, 8);
            writeok = writeCharacteristic(gatt, characteristic, orders);
        }
        return writeok;
    }

    public boolean writePersonalInfo(BluetoothGatt gatt, int height, int weight, int age, int gender, int target) {
        boolean writeok = false;
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GncConstants.GATT_SERVICE_PELRIDEX_MAIN, GncConstants.GATT_CHAR_PELRIDEX_PERSONAL);
        if (characteristic != null) {
            // Age goes before gender, in the order parsePersonalInfo reads them.
            byte[] orders = {(byte) 0xf5, (byte) height, (byte) weight, (byte) age, (byte) gender, (byte) (target >> 8 & 0xff), (byte) (target & 0xff), (byte) 0x00};
            // Target is split into two bytes, high first, so values above 65535 lose their upper
            // bits; 10000 becomes 0x27,0x10.
            PktCalcCheckSum(orders, 8);
            writeok = writeCharacteristic(gatt, characteristic, orders);
        }
        return writeok;
    }

    //Clock
    public boolean writeClock(BluetoothGatt gatt, List<String> list) {
        // Each entry is "type/enabled/w0,...,w6/HH:MM". Both packets read indexes 0 to 7, so the
        // list needs exactly eight entries: more overflow the arrays, and fewer fail in
        // weekarr.get.
        boolean writeok = false;
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GncConstants.GATT_SERVICE_PELRIDEX_MAIN, GncConstants.GATT_CHAR_PELRIDEX_CLOCK);
        if (characteristic != null) {
            int[] type = new int[8];
            int[] enabled = new int[8];
            int[] zq = new int[8];
            int[] h = new int[8];
            int[] m = new int[8];
            ArrayList<String> weekarr = new ArrayList<>();
            //[f5,00_4_xx_xx_xx_xx]
            for (int i = 0; i < list.size(); i++) {
                String itemclock = list.get(i);
                type[i] = Integer.parseInt(itemclock.split("/")[0]);
                enabled[i] = Integer.parseInt(itemclock.split("/")[1]);
                weekarr.add(itemclock.split("/")[2]);
                h[i] = Integer.parseInt(itemclock.split("/")[3].split(":")[0]);
                m[i] = Integer.parseInt(itemclock.split("/")[3].split(":")[1]);
            }
            // Each 19-byte packet holds the header, a page byte 0 or 1, four alarms of four bytes
            // each (type, weekday mask, hour, minute) and a checksum.
            byte[] orders = new byte[19];
            int n = 0;
            orders[(n++)] = (byte) 0xf5;
            orders[(n++)] = ((byte) 0x00);
            int i = 0;
            for (; i < 4; i++) {
                orders[(n++)] = ((byte) type[i]);
                // Enabled alarms get bit 0x80 set over the weekday mask. Example:
                // "1/1/1,0,0,0,0,0,1/07:30" gives 01 C1 07 1E.
                orders[(n++)] = ((byte) (enabled[i] == 0 ? weekValue(weekarr.get(i)) : weekValue(weekarr.get(i)) | 0x80));
                orders[(n++)] = ((byte) h[i]);
                orders[(n++)] = ((byte) m[i]);
            }
            PktCalcCheckSum(orders, orders.length);
            // The result of the first write is not used; only the second write's result is
            // returned.
            writeCharacteristic(gatt, characteristic, orders);
            try {
                // Blocks the calling thread for one second before the second write. BluetoothGatt
                // rejects a new operation while one is still pending, so issuing it at once could
                // fail.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int n1 = 0;
            // Reuses the buffer: bytes 0 to 17 are all overwritten and the checksum is recomputed,
            // so nothing from page 0 remains in page 1.
            orders[(n1++)] = (byte) 0xf5;
            orders[(n1++)] = ((byte) 0x01);
            i = 4;
            for (; i < 8; i++) {
                orders[(n1++)] = ((byte) type[i]);
                orders[(n1++)] = ((byte) (enabled[i] == 0 ? weekValue(weekarr.get(i)) : weekValue(weekarr.get(i)) | 0x80));
                orders[(n1++)] = ((byte) h[i]);
                orders[(n1++)] = ((byte) m[i]);
            }
            PktCalcCheckSum(orders, orders.length);
            writeok = writeCharacteristic(gatt, characteristic, orders);
        }
        return writeok;
    }

}
