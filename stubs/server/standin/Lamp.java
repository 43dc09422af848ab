// Stand-in for the Haier lamp, a device: a Bluetooth LE peripheral with the UART service, played
// through Robolectric's Bluetooth shadows. It shows up in scans, takes the app's GATT connection,
// keeps its state from the command frames written to it and answers a status request with a
// status frame.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Lamp {
	private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final BluetoothDevice device;
	/** Every frame written to the lamp, as lowercase hex, in order. */
	public final List<String> frames = Collections.synchronizedList(new ArrayList<>());
	public boolean lightOn = true;
	public int brightness = 0x40;
	public boolean clockOn = true;
	public int clockHour = 7, clockMinute = 30;
	public boolean delayOn = false;
	public int delayHour = 0, delayMinute = 0;
	public boolean wakeOn = true;

	private final Handler main = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic tx;

	public Lamp(String address, String name) {
		device = named(address, name);
		shadowOf(device).setGattConnectionInterceptor(this::connected);
	}

	/** A Bluetooth device at address with name, as a scan reports it. */
	public static BluetoothDevice named(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** Reports the device to every running LE scan. */
	public static void advertise(BluetoothDevice device) {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
			scan.onLeScan(device, -60, new byte[0]);
	}

	public void advertise() {
		advertise(device);
	}

	private void connected(BluetoothGatt gatt) {
		this.gatt = gatt;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(rx);
		service.addCharacteristic(tx);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(tx);
		app = shadow.getGattCallback();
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
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				receive(c.getValue());
				app.onCharacteristicWrite(g, c, status);
			}
		});
		main.post(() -> shadow.notifyConnection(device.getAddress()));
	}

	private static int sum(byte[] frame, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++)
			sum += frame[i] & 0xff;
		return sum & 0xff;
	}

	/** A frame is ff, command bytes, their sum's low byte, ec; one with a wrong sum is dropped. */
	private synchronized void receive(byte[] f) {
		StringBuilder hex = new StringBuilder();
		for (byte b : f)
			hex.append(String.format("%02x", b & 0xff));
		frames.add(hex.toString());
		int n = f.length;
		if (n < 4 || (f[0] & 0xff) != 0xff || (f[n - 1] & 0xff) != 0xec || sum(f, 1, n - 2) != (f[n - 2] & 0xff))
			return;
		boolean on = n > 3 && (f[2] & 0xff) == 0x11;
		switch (f[1] & 0xff) {
		case 0xfd:
			reply();
			break;
		case 0xaa:
			lightOn = on;
			if (on)
				brightness = f[3] & 0xff;
			break;
		case 0x33:
			wakeOn = on;
			break;
		case 0x55:
			clockOn = on;
			clockHour = f[3] & 0xff;
			clockMinute = f[4] & 0xff;
			break;
		case 0x77:
			delayOn = on;
			delayHour = f[3] & 0xff;
			delayMinute = f[4] & 0xff;
			break;
		}
	}

	/** The status frame: ff fd, light, brightness, clock, hour, minute, delay, hour, minute, wake, sum, ec. */
	private void reply() {
		byte[] f = { (byte) 0xff, (byte) 0xfd, flag(lightOn), (byte) brightness, flag(clockOn), (byte) clockHour,
				(byte) clockMinute, flag(delayOn), (byte) delayHour, (byte) delayMinute, flag(wakeOn), 0, (byte) 0xec };
		f[11] = (byte) sum(f, 1, 11);
		main.post(() -> {
			tx.setValue(f);
			app.onCharacteristicChanged(gatt, tx);
		});
	}

	private static byte flag(boolean on) {
		return (byte) (on ? 0x11 : 0x00);
	}
}
