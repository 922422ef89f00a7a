/*
 * start() saves the current audio mode and speakerphone flag, then switches to communication mode.
 * It maps the output devices the system reports onto the AudioDevice values and picks the first
 * one present in the preference order. It turns on Bluetooth SCO or the speakerphone to match that
 * choice, then reports the choice and the available set to the caller, synchronously. stop()
 * undoes these steps, so it expects start() to have run first.
 */
package welnera.mew.webrtc;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Call audio routing: communication mode, then Bluetooth, a wired headset, the speakerphone or the earpiece, in that
 * order of preference. stop() restores the mode and speakerphone state found at start().
 */
public class AppRTCAudioManager {
    public enum AudioDevice {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE}

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final AudioManager audioManager;
    private int savedMode;
    private boolean savedSpeakerphoneOn;
    private AudioDevice selected = AudioDevice.NONE;

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioManagerEvents events) {
        // These values are read before setMode changes anything; stop() writes them back.
        savedMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        Set<AudioDevice> available = new HashSet<>();
        // Wired headsets, wired headphones and USB headsets all count as WIRED_HEADSET. Bluetooth
        // counts only as SCO, and any other output type is ignored.
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (info.getType()) {
                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                    available.add(AudioDevice.SPEAKER_PHONE);
                    break;
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    available.add(AudioDevice.EARPIECE);
                    break;
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    available.add(AudioDevice.WIRED_HEADSET);
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    available.add(AudioDevice.BLUETOOTH);
                    break;
            }
        }
        // The first match wins: with a wired headset and the built-in speaker both present,
        // WIRED_HEADSET is selected. If none match, selected keeps its earlier value.
        for (AudioDevice device : new AudioDevice[]{AudioDevice.BLUETOOTH, AudioDevice.WIRED_HEADSET,
                AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE}) {
            if (available.contains(device)) {
                selected = device;
                break;
            }
        }
        if (selected == AudioDevice.BLUETOOTH) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        // The speakerphone is switched on only for SPEAKER_PHONE. For earpiece, headset or
        // Bluetooth it is explicitly switched off.
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        events.onAudioDeviceChanged(selected, available);
    }

    public void stop() {
        // SCO is torn down in reverse of start(), and only when start() chose Bluetooth; after
        // that the saved speakerphone flag and mode are restored.
        if (selected == AudioDevice.BLUETOOTH) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMode(savedMode);
    }
}
