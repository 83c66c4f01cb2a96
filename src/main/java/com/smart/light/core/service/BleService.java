/*
 * Finds lights with a timed LE scan, keeps one GATT link per address, and sends characteristic
 * writes and reads through a single-thread executor that feeds RunBleCommandThread. Scan results
 * are stored in mLights on the main thread. connect looks them up, and the GATT callback then
 * records the link in mGatts, marks the light connected and discovers services. Service discovery
 * starts the light's password check, and a passing password read queues reads of colour and kind.
 * Listener calls run on the main thread and are skipped while mListener is null.
 */
package com.smart.light.core.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smart.light.core.ThreadTask.RunBleCommandThread;
import com.smart.light.core.interfaces.BleServiceInterface;
import com.smart.light.core.interfaces.LightOperateInterface;
import com.smart.light.core.interfaces.LightServiceInterface;
import com.smart.light.core.model.BleCommandObject;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.AuthorizeState;
import com.smart.light.core.symbol.BleCommandType;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans for the lights, keeps their GATT links and runs every write and read through one
 * RunBleCommandThread. Listener calls are posted to the main thread.
 */
public class BleService implements BleServiceInterface {

	private static final String TAG = BleService.class.getSimpleName();

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Main-thread handler: scan results, the scan timeout and every listener call run on it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private LightServiceInterface mListener;
	/**
	 * Set while a scan runs, so a second scanLeDevice doesn't restart it; only the timeout clears
	 * it.
	 */
	private boolean mScanning = false;

	/** Every light a scan found, in the order found, by address. */
	private Map<String, LightObject> mLights = Collections.synchronizedMap(new LinkedHashMap<String, LightObject>());
	/**
	 * Live GATT link per address. connect and the connected callback put it, the disconnected
	 * callback removes it, and while it is present connect returns at once.
	 */
	private Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<String, BluetoothGatt>();
	/** Lights told a new password, which drop the link after it. */
	private Set<String> mUpdatePassword = ConcurrentHashMap.newKeySet();

	private RunBleCommandThread mRunBleCommandThread = new RunBleCommandThread(this);
	/** One thread, so the queue is only touched there and commands run in order. */
	private ExecutorService mCommandExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Without a BluetoothManager the adapter stays null, so isBluetoothAdapterEnabled reports
	 * false and no scan starts.
	 */
	public BleService(Context context) {
		mContext = context.getApplicationContext();
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			mBluetoothAdapter = manager.getAdapter();
		}
	}

	public Context getContext() {
		return mContext;
	}

	public void setLightServiceListener(LightServiceInterface listener) {
		mListener = listener;
	}

	public boolean isBluetoothAdapterEnabled() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/**
	 * Scans for SCAN_PERIOD ms; false when the scan cannot start.
	 */
	public boolean scanLeDevice() {
		if (!isBluetoothAdapterEnabled()) {
			return false;
		}
		// A call made during a scan reports success without restarting it; the pending timeout
		// still ends the running scan.
		if (mScanning) {
			return true;
		}
		if (!mBluetoothAdapter.startLeScan(mLeScanCallback)) {
			return false;
		}
		mScanning = true;
		// After SCAN_PERIOD ms on the main thread the scan stops and the listener is told;
		// stopLeScan gets the same callback object that startLeScan was given.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				if (mListener != null) {
					mListener.scanDeviceEnd();
				}
			}
		}, DefaultValue.SCAN_PERIOD);
		return true;
	}

	/**
	 * The lights found; with includeConnected false only those not connected.
	 */
	public ArrayList<LightObject> getScanLeDevices(boolean includeConnected) {
		ArrayList<LightObject> list = new ArrayList<LightObject>();
		// Iterating a synchronizedMap's view needs the map's own lock, since onLeScan may add
		// entries while this loops.
		synchronized (mLights) {
			for (LightObject lightObject : mLights.values()) {
				if (includeConnected || !lightObject.isConnectDevice) {
					list.add(lightObject);
				}
			}
		}
		return list;
	}

	public ArrayList<LightObject> getConnectDevices() {
		ArrayList<LightObject> list = new ArrayList<LightObject>();
		synchronized (mLights) {
			for (LightObject lightObject : mLights.values()) {
				if (lightObject.isConnectDevice) {
					list.add(lightObject);
				}
			}
		}
		return list;
	}

	public LightOperateInterface getOperateInterface(String address) {
		return mLights.get(address).operateInterface;
	}

	/**
	 * Returns false for an address no scan found or when connectGatt gives no GATT, and returns
	 * true at once when a link is already recorded.
	 */
	public boolean connect(String address) {
		LightObject lightObject = mLights.get(address);
		if (lightObject == null) {
			return false;
		}
		if (mGatts.containsKey(address)) {
			return true;
		}
		// autoConnect false asks for a direct connection now; its state changes arrive in
		// mGattCallback.
		BluetoothGatt gatt = lightObject.bluetoothDevice.connectGatt(mContext, false, mGattCallback);
		if (gatt == null) {
			return false;
		}
		// putIfAbsent keeps any entry the connected callback stored in the meantime.
		mGatts.putIfAbsent(address, gatt);
		return true;
	}

	/**
	 * Runs connect on a new thread for each call so the caller doesn't wait; the result is
	 * dropped.
	 */
	public void startConnectThread(final String address) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect(address);
			}
		}).start();
	}

	/**
	 * Loops over a copy because each disconnect leads the callback to remove that entry and close
	 * its GATT.
	 */
	public void disconnectAll() {
		for (BluetoothGatt gatt : new ArrayList<BluetoothGatt>(mGatts.values())) {
			gatt.disconnect();
		}
	}

	public void setUpdatePassword(String address, boolean isUpdate) {
		if (isUpdate) {
			mUpdatePassword.add(address);
		} else {
			mUpdatePassword.remove(address);
		}
	}

	public boolean isUpdatePassword(String address) {
		return mUpdatePassword.contains(address);
	}

	/**
	 * Each command goes to the single executor thread, which queues it in RunBleCommandThread and
	 * calls run there. This serialises queue access and keeps commands in the order they were
	 * submitted.
	 */
	void addCommand(final BleCommandObject command) {
		mCommandExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mRunBleCommandThread.addCommand(command);
				mRunBleCommandThread.run();
			}
		});
	}

	/**
	 * Null when no link is recorded for the command's address, or when the light's service or the
	 * command's characteristic isn't found on it.
	 */
	private BluetoothGattCharacteristic getCharacteristic(BleCommandObject command) {
		BluetoothGatt gatt = mGatts.get(command.getAddress());
		if (gatt == null) {
			return null;
		}
		BluetoothGattService service = gatt.getService(DefaultValue.LIGHT_SERVICE_UUID);
		return service == null ? null : service.getCharacteristic(command.characteristicUUID);
	}

	@Override
	public void writeInfo(BleCommandObject command) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(command);
		if (characteristic == null) {
			Util.showLog(TAG, "writeInfo no link to " + command.getAddress());
			return;
		}
		characteristic.setValue(command.value);
		mGatts.get(command.getAddress()).writeCharacteristic(characteristic);
	}

	@Override
	public void readInfo(BleCommandObject command) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(command);
		if (characteristic == null) {
			Util.showLog(TAG, "readInfo no link to " + command.getAddress());
			return;
		}
		mGatts.get(command.getAddress()).readCharacteristic(characteristic);
	}

	private interface ListenerCall {
		void call(LightServiceInterface listener);
	}

	private void post(final ListenerCall call) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the call runs, so a listener cleared after posting is skipped.
				if (mListener != null) {
					call.call(mListener);
				}
			}
		});
	}

	/**
	 * Advertisements are handled on the main thread. A repeated address is ignored, so each light
	 * keeps the first LightObject and LightOperate made for it, across scans.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mLights.containsKey(device.getAddress())) {
						return;
					}
					LightObject lightObject = new LightObject(device);
					lightObject.operateInterface = new LightOperate(BleService.this, lightObject);
					mLights.put(device.getAddress(), lightObject);
					if (mListener != null) {
						mListener.discoverDevice(device.getAddress());
					}
				}
			});
		}
	};

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			final String address = gatt.getDevice().getAddress();
			final LightObject lightObject = mLights.get(address);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mGatts.put(address, gatt);
				lightObject.isConnectDevice = true;
				post(new ListenerCall() {
					public void call(LightServiceInterface listener) {
						listener.lightConnect(lightObject);
					}
				});
				// onServicesDiscovered follows this and starts the password check.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mGatts.remove(address);
				gatt.close();
				// The flag stays up until the listener has heard of the drop
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.lightDisconnect(lightObject);
						}
						setUpdatePassword(address, false);
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			final LightObject lightObject = mLights.get(gatt.getDevice().getAddress());
			post(new ListenerCall() {
				public void call(LightServiceInterface listener) {
					listener.lightReadyServices(lightObject);
				}
			});
			// Queues a write of the cached password and then a read of it; the answer is handled
			// in onCharacteristicRead.
			lightObject.operateInterface.checkDevicePassword();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Only a successful write of a new password is cached. The written bytes are turned
			// back into a string with the default charset, which matches the getBytes call in
			// LightOperate.
			if (status == BluetoothGatt.GATT_SUCCESS
					&& DefaultValue.NEW_PASSWORD_UUID.equals(characteristic.getUuid())) {
				Cache.setLightPassword(mContext, gatt.getDevice().getAddress(), new String(characteristic.getValue()));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			final String address = gatt.getDevice().getAddress();
			final LightObject lightObject = mLights.get(address);
			byte[] value = characteristic.getValue();
			// Failed or empty reads change nothing, so authorizeState keeps its value.
			if (status != BluetoothGatt.GATT_SUCCESS || value == null || value.length == 0) {
				return;
			}
			if (DefaultValue.PASSWORD_UUID.equals(characteristic.getUuid())) {
				// A first byte of 1 means the password passed: {1} gives PASS, while {0} or {2}
				// give REFUSE. On a pass the colour read is queued, then the kind read.
				if (value[0] == 1) {
					lightObject.authorizeState = AuthorizeState.PASS;
					addCommand(new BleCommandObject(address, DefaultValue.COLOR_UUID, BleCommandType.read, null));
					addCommand(new BleCommandObject(address, DefaultValue.KIND_UUID, BleCommandType.read, null));
				} else {
					lightObject.authorizeState = AuthorizeState.REFUSE;
					post(new ListenerCall() {
						public void call(LightServiceInterface listener) {
							listener.authorizeRefuse(lightObject);
						}
					});
				}
			} else if (DefaultValue.COLOR_UUID.equals(characteristic.getUuid()) && value.length == 4) {
				// Colour is stored only when exactly four bytes came back; other lengths are
				// dropped.
				lightObject.setColor(value);
			} else if (DefaultValue.KIND_UUID.equals(characteristic.getUuid())) {
				// & 0xFF reads the byte as unsigned, so 0x90 gives 144 rather than -112. The kind
				// is also cached per address.
				lightObject.bulbKind = value[0] & 0xFF;
				Cache.setDeviceKind(mContext, address, lightObject.bulbKind);
				post(new ListenerCall() {
					public void call(LightServiceInterface listener) {
						listener.getContentComplete(lightObject);
					}
				});
			}
		}
	};
}
