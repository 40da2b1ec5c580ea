/*
 * Drives the phone's Bluetooth adapter for one serial-port (RFCOMM) device such as a receipt
 * printer. onStart listens to the adapter's state and discovery broadcasts and passes them to the
 * listeners; connectByAddress opens the socket on a thread of its own, which then reads what the
 * device sends until the link drops.
 */
package com.ixlenor.BLkit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixlenor.BLkit.Listener.BluetoothListener;
import com.ixlenor.BLkit.Listener.DeviceListener;
import com.ixlenor.BLkit.Listener.DiscoveryListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Routes the adapter's broadcasts to three listeners: state changes to the BluetoothListener, scan
 * and bond changes to the DiscoveryListener, and everything about the link, including the bytes
 * read, to the DeviceListener. Each listener must be set before the broadcast or call that uses
 * it, since none is checked for null. DeviceListener calls come from the connection thread, not
 * the caller's. bluetoothSocket is volatile because that thread sets it while other threads read
 * or close it.
 */
public class BluetoothKit {

    /** The Serial Port Profile, which receipt printers serve. */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Filled by the receiver from found broadcasts and emptied by startScanning; callers get this
     * list itself, not a copy.
     */
    private final ArrayList<BluetoothDevice> availableDevices = new ArrayList<>();
    private BluetoothListener bluetoothListener;
    private DeviceListener deviceListener;
    private DiscoveryListener discoveryListener;
    /**
     * Holds the latest socket even after it fails or closes; only connect() replaces it.
     */
    private volatile BluetoothSocket bluetoothSocket;
    /**
     * Keeps the receiver from being registered or unregistered twice.
     */
    private boolean listening = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read for every action, but only the found and bond-state cases use it.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing or unknown state, read as ERROR, calls no listener.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            bluetoothListener.onBluetoothIsTurningOn();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            bluetoothListener.onBluetoothIsOn();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            bluetoothListener.onBluetoothIsTurningOff();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            bluetoothListener.onBluetoothIsOff();
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    discoveryListener.onDiscoveryIsStarted();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    discoveryListener.onDiscoveryIsFinished();
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    // BluetoothDevice equality compares addresses, so a device found twice is
                    // listed once but reported each time.
                    if (!availableDevices.contains(device)) availableDevices.add(device);
                    discoveryListener.onDeviceIsFound(device);
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                    // Becoming bonded counts as paired from any earlier state. Only a drop from
                    // bonded to none counts as unpaired, so a failed pairing (bonding, then none)
                    // reports nothing.
                    if (bond == BluetoothDevice.BOND_BONDED) {
                        discoveryListener.onDeviceIsPaired(device);
                    } else if (bond == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDED) {
                        discoveryListener.onDeviceIsUnpaired(device);
                    }
                    break;
            }
        }
    };

    public BluetoothKit(Context context) {
        this.context = context;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setBluetoothListener(BluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
    }

    public void setDeviceListener(DeviceListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    public void setDiscoveryListener(DiscoveryListener discoveryListener) {
        this.discoveryListener = discoveryListener;
    }

    /** Starts listening to the adapter's state and to discovery; a second call changes nothing. */
    public void onStart() {
        if (listening) return;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Only this kit's onStop unregisters the receiver.
        context.registerReceiver(receiver, filter);
        listening = true;
    }

    public void onStop() {
        if (!listening) return;
        context.unregisterReceiver(receiver);
        listening = false;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /** Turns the adapter on; the state broadcasts tell how it goes. */
    public void enableBluetooth() {
        // When the adapter is already on, nothing happens and no callback fires; a false return
        // from enable() is the only case reported here.
        if (!isEnabled() && !bluetoothAdapter.enable()) {
            bluetoothListener.onBluetoothActivitionIsRejected();
        }
    }

    /** Starts a new discovery; the devices it finds are gathered in getAvailableDevices. */
    public void startScanning() {
        // The list is cleared before asking, so it stays empty when discovery fails to start.
        availableDevices.clear();
        if (!bluetoothAdapter.startDiscovery()) {
            discoveryListener.onDiscoveryError("Discovery could not start");
        }
    }

    public void stopScanning() {
        bluetoothAdapter.cancelDiscovery();
    }

    public ArrayList<BluetoothDevice> getAvailableDevices() {
        return availableDevices;
    }

    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public boolean isConnected() {
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    /** Connects to the device off the calling thread, then reads what it sends while linked. */
    public void connectByAddress(String address) {
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // Each call starts its own thread; a second call opens another link, and bluetoothSocket
        // then holds the newer socket.
        new Thread(() -> connect(device), "BluetoothKit " + address).start();
    }

    private void connect(BluetoothDevice device) {
        InputStream input;
        try {
            bluetoothAdapter.cancelDiscovery();
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            // Stored before connect() so that disconnectBluetooth can close a socket that is still
            // connecting, which makes connect() throw.
            bluetoothSocket = socket;
            // Blocks this thread until the link is up or fails; a failure calls onConnectionError
            // with the message and ends the thread.
            socket.connect();
            input = socket.getInputStream();
        } catch (IOException e) {
            deviceListener.onConnectionError(device, e.getMessage());
            return;
        }
        deviceListener.onDeviceIsConnected(device);
        // Kept when the stream simply ends, as after disconnectBluetooth or a dropped link.
        String reason = "Connection closed";
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // Each chunk of up to 1024 bytes is passed on as it arrives, decoded in the
                // platform charset, so one message from the device may arrive in several calls.
                deviceListener.onMessage(new String(buffer, 0, read));
            }
        } catch (IOException e) {
            // A read error replaces the default reason with its own message.
            reason = e.getMessage();
        }
        // Reached only after a successful connect, once the stream ends or a read fails.
        deviceListener.onDeviceIsDisconnected(device, reason);
    }

    /** Closes the link; the reading thread then reports the device as disconnected. */
    public void disconnectBluetooth() {
        // Nothing to close before the first connect.
        if (bluetoothSocket == null) return;
        try {
            bluetoothSocket.close();
        } catch (IOException e) {
            deviceListener.onError(e.getMessage());
        }
    }
}
