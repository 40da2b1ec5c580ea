/*
 * Hears a scan: its start and end, each device found, devices paired and unpaired, and a scan
 * that can't start.
 */
package com.ixlenor.BLkit.Listener;

import android.bluetooth.BluetoothDevice;

public interface DiscoveryListener {

    void onDiscoveryIsStarted();

    void onDiscoveryIsFinished();

    void onDeviceIsFound(BluetoothDevice device);

    void onDeviceIsPaired(BluetoothDevice device);

    void onDeviceIsUnpaired(BluetoothDevice device);

    void onDiscoveryError(String error);
}
