/*
 * Hears the link to one device: connected, dropped, failed, what the device sends, and other
 * failures of the kit.
 */
package com.ixlenor.BLkit.Listener;

import android.bluetooth.BluetoothDevice;

public interface DeviceListener {

    void onDeviceIsConnected(BluetoothDevice device);

    void onDeviceIsDisconnected(BluetoothDevice device, String message);

    void onMessage(String value);

    void onError(String message);

    void onConnectionError(BluetoothDevice device, String message);
}
