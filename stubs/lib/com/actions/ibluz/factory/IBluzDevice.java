// Stand-in for the speaker SDK com.actions.ibluz (not served by any registry): the link to a speaker.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

	interface OnConnectionListener {
		void onConnected(BluetoothDevice device);

		void onDisconnected(BluetoothDevice device);
	}

	void setOnConnectionListener(OnConnectionListener listener);

	void connect(BluetoothDevice device);

	void disconnect();
}
