/*
 * Runs a timed Bluetooth LE scan for one device and lists every result it reports. scan() builds a
 * single ScanFilter from the service UUID and an address derived from the typed identifier, and
 * narrows it by manufacturer data when scanType is 2. It then starts the scan with scanCallback
 * and posts a ScanFinishTask to run after the chosen number of seconds. scanCallback appends each
 * result to ScanResultAdapter.results and refreshes the list. getView draws each row and decodes a
 * 16-byte UUID when the result carries manufacturer data. increment and decrement set the scan
 * length, which decrement keeps at 5 seconds or more.
 */
package com.sylemex.zalnovel.extra;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylemex.zalnovel.R;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;
import com.sylemex.sentiolibrary.models.Device;

import app.devices.BleTestCheckListener;

import database.CalendarUtils;

import text.StringUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ZalnovelBLETest extends ListActivity
{
    /**
     * Holds the list rows; scanCallback appends to its results, and scan() clears them at the
     * start of each run.
     */
    public ScanResultAdapter adapter;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Set to true when a scan starts, and while it is true further calls to scan() do nothing. If
     * no scanner is available it stays false, so the user can try again.
     */
    public boolean scanning;
    /**
     * Created in onCreate, so it is bound to the main thread's looper, and the delayed
     * ScanFinishTask runs there.
     */
    public Handler handler;
    
    // 2 adds an iBeacon manufacturer data filter to the scan.
    public int scanType = 1;
    
    public static final int defaultIndex = 0;
    
    public EditText uidInput;
    public TextView majorView;
    public TextView minorView;
    public TextView averageView;
    public TextView secondsView;
    /**
     * Scan length in seconds; it starts at 5 in onCreate.
     */
    public int seconds;
    
    public ProgressDialog progressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_test);
        
        this.seconds = 5;
        
        uidInput = (EditText) findViewById(R.id.etUid);
        majorView = (TextView) findViewById(R.id.tvMajor);
        minorView = (TextView) findViewById(R.id.tvMinor);
        averageView = (TextView) findViewById(R.id.tvAvg);
        secondsView = (TextView) findViewById(R.id.tvSeconds);
        
        handler = new Handler();
        
        SegmentedGroup segScanType = (SegmentedGroup) findViewById(R.id.segScanType);
        segScanType.setOnCheckedChangeListener(new BleTestCheckListener(this));
        
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        
        adapter = new ScanResultAdapter();
        setListAdapter(adapter);
    }
    
    /**
     * Lengthens the scan by one second and shows the new value. The public void (View) signature
     * is the form an XML onClick handler takes.
     */
    public void increment(View view){
		this.seconds++;
    	this.secondsView.setText(this.seconds + "");
    }
    
    public void decrement(View view){
    	// Floor of 5: 6 goes to 5, and a tap at 5 changes nothing.
    	if(this.seconds > 5) {
			this.seconds--;
			this.secondsView.setText(this.seconds + "");
    	}
    }
    
    public void scan(View view)
    {
        // getCurrentFocus() returns null when no view has focus. The resulting exception is
        // swallowed so the scan still starts.
        try
        {
            // Hide keyboard.
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        catch(Exception e)
        {}
        
        if (!scanning)
        {
            // Shown before the scanner check, so the early exit below has to dismiss it itself.
            progressDialog = ProgressDialog.show(ZalnovelBLETest.this, "", getString(R.string.listening), true);
            
            // Upper-cased once, then used both for the address filter and, for scanType 2, for the
            // identifier bytes.
            String uidString = StringUtil.orDefault(uidInput.getText().toString(), "").toUpperCase();
            
            adapter.results.clear();
            adapter.notifyDataSetChanged();
            
            // Milliseconds for postDelayed; the default 5 seconds gives 5000 ms.
            long scanPeriod = this.seconds * 1000;
            
            final BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            
            // No scanner while Bluetooth is off.
            if (bluetoothLeScanner == null) {
                progressDialog.dismiss();
                Toast.makeText(this, R.string.bluetooth_disabled, Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The list holds one filter, and every condition set on its builder must match before
            // a result is reported.
            List<ScanFilter> filterList = new ArrayList<ScanFilter>();
            
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setServiceUuid(new ParcelUuid(ZalnovelBluetoothConnection.SERVICE_UUID));
            builder.setDeviceAddress(Device.getMAC(uidString));
            
            if(scanType == 2){
                // uid[0] to uid[3] are read below, so the converted identifier must hold at least
                // four bytes; otherwise an ArrayIndexOutOfBoundsException is thrown.
                byte[] uid = CalendarUtils.toBytes(uidString);
                
                // Data and mask are both 23 bytes long, as the API requires equal lengths. The
                // mask's bits pick which bits of the advertised data are compared, so the 0x00
                // positions, including the first two and the last, are not checked at all.
                builder.setManufacturerData(0x4C, new byte[] {
                            0x00,
                            0x00,
                            (byte) (0xE2 & 0xFF),
                            (byte) (0xC5 & 0xFF),
                            (byte) (0x6D & 0xFF),
                            (byte) (0xB5 & 0xFF),
                            (byte) (0xDF & 0xFF),
                            (byte) (0xFB & 0xFF),
                            (byte) (0x48 & 0xFF),
                            (byte) (0xD2 & 0xFF),
                            (byte) (0xB0 & 0xFF),
                            (byte) (0x60 & 0xFF),
                            (byte) (0xD0 & 0xFF),
                            (byte) (0xF5 & 0xFF),
                            (byte) (0xA7 & 0xFF),
                            (byte) (0x10 & 0xFF),
                            (byte) (0x96 & 0xFF),
                            (byte) (0xE0 & 0xFF),
                            uid[0],
                            uid[1],
                            uid[2],
                            uid[3],
                            0x00 },
                        new byte[] {
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x00,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x01,
                            (byte) 0x00 });
            }
            
            filterList.add(builder.build());
            
            // Default settings; no scan mode or report delay is chosen here.
            ScanSettings scanSettings = new ScanSettings.Builder().build();
            
            // Posted before startScan and given the same scanner instance; it runs after
            // scanPeriod on the main thread.
            handler.postDelayed(new ScanFinishTask(ZalnovelBLETest.this, bluetoothLeScanner), scanPeriod);
            
            scanning = true;
            
            bluetoothLeScanner.startScan(filterList, scanSettings, scanCallback);
        }
    }
    
    
    /**
     * Every report is appended, so a device that advertises repeatedly appears once per report;
     * nothing removes duplicates.
     */
    public final ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public final void onScanResult(int callbackType, android.bluetooth.le.ScanResult result)
        {
            int newRssi = result.getRssi();
            
            ZalnovelBLETest.this.adapter.results.add(result);
            
            ZalnovelBLETest.this.adapter.notifyDataSetChanged();
            
            super.onScanResult(callbackType, result);
        }
    };
    
    
    /**
     * Serves results in arrival order, and an item's id is simply its position.
     */
    public final class ScanResultAdapter extends BaseAdapter
    {
        public final ArrayList<android.bluetooth.le.ScanResult> results = new ArrayList<android.bluetooth.le.ScanResult>();
        public final LayoutInflater inflater = getLayoutInflater();
        
        @Override
        public int getCount()
        {
            return results.size();
        }
        
        
        @Override
        public Object getItem(int position)
        {
            return results.get(position);
        }
        
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // A fresh row is inflated on every call and the recycled view is ignored, which is why
            // the ViewHolder lint warning is suppressed.
            final View newView = inflater.inflate(R.layout.list_item_scan, null);
            
            final TextView identifierView = (TextView) newView.findViewById(R.id.tvNumber);
            final ImageView resultTypeView = (ImageView) newView.findViewById(R.id.ivResultType);
            final TextView macView = (TextView) newView.findViewById(R.id.tvMAC);
            final TextView rssiView = (TextView) newView.findViewById(R.id.tvRssi);
            final LinearLayout uuidLayoutView = (LinearLayout) newView.findViewById(R.id.layoutUuid);
            final TextView uuidView = (TextView) newView.findViewById(R.id.tvUuid);
            
            android.bluetooth.le.ScanResult result = (android.bluetooth.le.ScanResult) getItem(position);
            
            identifierView.setText("[" + position + "]");
            macView.setText(result.getDevice().getAddress());
            rssiView.setText(result.getRssi() + "");
            
            // Manufacturer data under id 0x4C decides the row type. If it is present, the row gets
            // the beacon icon and a decoded UUID; if it is absent, the row gets the plain
            // Bluetooth icon and the UUID row is hidden.
            byte[] scanData = result.getScanRecord().getManufacturerSpecificData(0x4C);
            
            if(scanData != null){
                resultTypeView.setImageDrawable(getDrawable(R.drawable.icon_beacon));
                uuidLayoutView.setVisibility(View.VISIBLE);
                // Skip the two leading bytes; the UUID follows.
                scanData = Arrays.copyOfRange(scanData, 2, scanData.length);
                ByteBuffer byteBuffer = ByteBuffer.wrap(scanData);
                
                // Two big-endian longs (ByteBuffer's default order) become the UUID's high and low
                // halves. The untrimmed data therefore needs at least 18 bytes, or getLong throws
                // BufferUnderflowException. For example, two leading bytes followed by sixteen
                // more print as those sixteen bytes in 8-4-4-4-12 hex groups.
                UUID uid = new UUID(byteBuffer.getLong(), byteBuffer.getLong());
                
                uuidView.setText(uid.toString());
            }
            else{
                resultTypeView.setImageDrawable(getDrawable(R.drawable.icon_bluetooth));
                uuidLayoutView.setVisibility(View.GONE);
            }
            
            return newView;
        }
    }
}
