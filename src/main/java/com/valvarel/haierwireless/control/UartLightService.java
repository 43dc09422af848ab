/*
 * Bound service that drives one BLE link to the lamp through a UART-style GATT service. A client
 * binds, calls initialize, then connect. The callback announces the connection and starts service
 * discovery; when discovery succeeds it announces that too, so the client can call
 * enableTXNotification and then send commands with writeRXCharacteristic. Replies from the TX
 * characteristic and state changes go out as local broadcasts, which only receivers in this app
 * see. Unbinding closes the GATT connection.
 */
package com.valvarel.haierwireless.control;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

/**
 * 台灯的BLE串口（Nordic UART）连接：连接、发现服务、打开通知、写入指令，状态以本地广播通知界面
 */
public class UartLightService extends Service {
	public static final String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_TAIDENG";
	public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED_TAIDENG";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED_TAIDENG";
	public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE_TAIDENG";
	public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA_TAIDENG";
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART_TAIDENG";

	/**
	 * The phone writes commands to RX and receives notifications from TX; both belong to this
	 * service.
	 */
	public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing the enable value to it
	 * makes the lamp push TX changes.
	 */
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	public class LocalBinder extends Binder {
		public UartLightService getService() {
			return UartLightService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The status argument is not checked, so newState alone decides; discovery starts only
			// after a connection.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends nothing, so a client waiting for the discovered action gets
			// no reply.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Only TX changes are forwarded, and the payload bytes travel in EXTRA_DATA.
			if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
				Intent intent = new Intent(ACTION_DATA_AVAILABLE);
				intent.putExtra(EXTRA_DATA, characteristic.getValue());
				LocalBroadcastManager.getInstance(UartLightService.this).sendBroadcast(intent);
			}
		}
	};

	private void broadcastUpdate(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Releasing the GATT here means a client must connect again after rebinding.
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// autoConnect false asks for a direct connection. The outcome arrives later in
		// onConnectionStateChange, so true only means the attempt started.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// disconnect keeps the GATT object, so the disconnected state change still arrives;
			// close is what releases it.
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	private BluetoothGattService uartService() {
		// Both a missing connection and a device without the UART service report
		// DEVICE_DOES_NOT_SUPPORT_UART.
		BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(RX_SERVICE_UUID);
		if (service == null) {
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
		}
		return service;
	}

	/** 打开TX特征的通知，台灯的回复由此到达 */
	public void enableTXNotification() {
		BluetoothGattService service = uartService();
		if (service == null) {
			return;
		}
		BluetoothGattCharacteristic tx = service.getCharacteristic(TX_CHAR_UUID);
		// Notifications need both the local flag and the descriptor write to the device; the write
		// completes asynchronously.
		mBluetoothGatt.setCharacteristicNotification(tx, true);
		BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	/** 把一条指令写入RX特征 */
	public void writeRXCharacteristic(byte[] value) {
		BluetoothGattService service = uartService();
		if (service == null) {
			return;
		}
		BluetoothGattCharacteristic rx = service.getCharacteristic(RX_CHAR_UUID);
		// The write is queued asynchronously, and its completion is not observed here.
		rx.setValue(value);
		mBluetoothGatt.writeCharacteristic(rx);
	}
}
