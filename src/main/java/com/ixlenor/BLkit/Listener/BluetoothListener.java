/*
 * Hears the Bluetooth adapter turning on and off, and a refused request to turn it on.
 */
package com.ixlenor.BLkit.Listener;

public interface BluetoothListener {

    void onBluetoothIsTurningOn();

    void onBluetoothIsOn();

    void onBluetoothIsTurningOff();

    void onBluetoothIsOff();

    void onBluetoothActivitionIsRejected();
}
