package com.smart.light.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.smart.light.core.parameter.DefaultValue;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for one Bluetooth LE lamp, played under Robolectric (the lamps are a device and are not
 * rebuilt). It advertises to a running scan, takes a GATT connection, offers the light's service,
 * checks the password it is sent, answers reads of its colour and kind, applies the writes the
 * light takes, drops the link after a password change, and lets a run read its state.
 */
public class StandInLight {

	/** Every write and read any stand-in took, in order: "address characteristic value-in-hex" or "... read". */
	public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());
	/** System.nanoTime() of each entry of RECEIVED. */
	public static final List<Long> RECEIVED_AT = Collections.synchronizedList(new ArrayList<Long>());

	private final String address;
	private final BluetoothDevice device;
	private final int kind;
	private volatile String password;
	private volatile byte[] color;
	private volatile boolean authorized;
	private volatile int gradual = -1;
	private volatile int delayOff = -1;
	private volatile int flashMode = -1;
	private volatile byte[] timer;
	private BluetoothGatt gatt;

	/**
	 * kind: 0 colour, 1 white only, 16 the other colour kind; color: R G B W.
	 */
	public StandInLight(String address, String name, int kind, String password, byte[] color) {
		this.address = address;
		this.kind = kind;
		this.password = password;
		this.color = color.clone();
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Answers every LE scan now running, as a lamp in range advertises. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			callback.onLeScan(device, -60, new byte[0]);
		}
	}

	/** The lamp drops its link on its own, as when it is switched off at the wall. */
	public synchronized void dropLink() {
		if (gatt != null) {
			synchronized (StandInLight.class) {
				shadowOf(gatt).notifyDisconnection(address);
			}
		}
	}

	private synchronized void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		authorized = false;
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		BluetoothGattService service = new BluetoothGattService(DefaultValue.LIGHT_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID uuid : new UUID[] { DefaultValue.PASSWORD_UUID, DefaultValue.COLOR_UUID, DefaultValue.KIND_UUID,
				DefaultValue.GRADUAL_UUID, DefaultValue.DELAY_OFF_UUID, DefaultValue.FLASH_UUID,
				DefaultValue.TIMER_UUID, DefaultValue.NEW_PASSWORD_UUID }) {
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			service.addCharacteristic(characteristic);
		}
		service.getCharacteristic(DefaultValue.KIND_UUID).setValue(new byte[] { (byte) kind });
		service.getCharacteristic(DefaultValue.PASSWORD_UUID).setValue(new byte[] { 0 });
		service.getCharacteristic(DefaultValue.COLOR_UUID).setValue(color.clone());
		shadow.addDiscoverableService(service);
		final BluetoothGattCallback app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicRead(g, c, status);
				log(c.getUuid(), "read");
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				take(c);
			}
		});
		// Robolectric keeps the links in a plain HashMap, and lights connect on their own threads
		synchronized (StandInLight.class) {
			shadow.notifyConnection(address);
		}
	}

	/** Applies one write, as the lamp's firmware would. */
	private void take(BluetoothGattCharacteristic characteristic) {
		UUID uuid = characteristic.getUuid();
		byte[] value = characteristic.getValue().clone();
		StringBuilder hex = new StringBuilder();
		for (byte b : value) {
			hex.append(String.format("%02X", b));
		}
		log(uuid, hex.toString());
		if (DefaultValue.PASSWORD_UUID.equals(uuid)) {
			authorized = Arrays.equals(value, password.getBytes());
			characteristic.setValue(new byte[] { (byte) (authorized ? 1 : 0) });
			return;
		}
		if (!authorized) {
			return;
		}
		if (DefaultValue.COLOR_UUID.equals(uuid)) {
			color = value;
		} else if (DefaultValue.GRADUAL_UUID.equals(uuid)) {
			gradual = value[0] & 0xFF;
		} else if (DefaultValue.DELAY_OFF_UUID.equals(uuid)) {
			delayOff = ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
		} else if (DefaultValue.FLASH_UUID.equals(uuid)) {
			flashMode = value[0] & 0xFF;
		} else if (DefaultValue.TIMER_UUID.equals(uuid)) {
			timer = value;
		} else if (DefaultValue.NEW_PASSWORD_UUID.equals(uuid)) {
			password = new String(value);
			dropLink();
		}
	}

	private void log(UUID uuid, String what) {
		synchronized (RECEIVED) {
			RECEIVED.add(address + " " + uuid.toString().substring(4, 8) + " " + what);
			RECEIVED_AT.add(System.nanoTime());
		}
	}

	public String getAddress() {
		return address;
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public String getPassword() {
		return password;
	}

	/** R G B W as 0..255 each. */
	public int[] getColor() {
		byte[] c = color;
		return new int[] { c[0] & 0xFF, c[1] & 0xFF, c[2] & 0xFF, c[3] & 0xFF };
	}

	public int getGradual() {
		return gradual;
	}

	public int getDelayOff() {
		return delayOff;
	}

	public int getFlashMode() {
		return flashMode;
	}

	/** Index, LightState ordinal, time value; null before any timer. */
	public int[] getTimer() {
		byte[] t = timer;
		return t == null ? null : new int[] { t[0] & 0xFF, t[1] & 0xFF, ((t[2] & 0xFF) << 8) | (t[3] & 0xFF) };
	}
}
