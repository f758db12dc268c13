package com.valdetra.manger.module.bt;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.List;

/** Bluetooth phone and music state reported by the car's BT module (fed by BtObserver). */
public class BluetoothModel extends ViewModel {
    private final MutableLiveData<Boolean> calling = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> connected = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> a2dpConnected = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> multiDevice = new MutableLiveData<>(false);
    private final MutableLiveData<String> title = new MutableLiveData<>("");
    private final MutableLiveData<String> artist = new MutableLiveData<>("");
    private final MutableLiveData<Integer> totalTime = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> playTime = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> bluetoothState = new MutableLiveData<>(0);
    private final MutableLiveData<List<SlaveDevice>> devices = new MutableLiveData<>(Collections.emptyList());
    private final MutableLiveData<String> connectedDevName = new MutableLiveData<>("");
    private final MutableLiveData<String> phoneBattery = new MutableLiveData<>();
    private final MutableLiveData<String> phoneSignal = new MutableLiveData<>();

    public MutableLiveData<Boolean> isCalling() { return calling; }

    /** A phone is connected (bluetoothState not 0, 1 or 6). */
    public MutableLiveData<Boolean> isConnected() { return connected; }

    public MutableLiveData<Boolean> isA2dpConnected() { return a2dpConnected; }

    public boolean isAd2dpConnecting() { return Boolean.TRUE.equals(a2dpConnected.getValue()); }

    public MutableLiveData<Boolean> isMultiDevice() { return multiDevice; }

    public MutableLiveData<String> getTitle() { return title; }

    public MutableLiveData<String> getArtist() { return artist; }

    public MutableLiveData<Integer> getTotalTime() { return totalTime; }

    public MutableLiveData<Integer> getPlayTime() { return playTime; }

    public MutableLiveData<Integer> getBluetoothState() { return bluetoothState; }

    public MutableLiveData<List<SlaveDevice>> getDevices() { return devices; }

    public MutableLiveData<String> getConnectedDevName() { return connectedDevName; }

    public MutableLiveData<String> getPhoneBattery() { return phoneBattery; }

    public MutableLiveData<String> getPhoneSignal() { return phoneSignal; }
}
