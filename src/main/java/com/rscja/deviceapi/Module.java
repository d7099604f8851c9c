/*
 * Wraps the native DeviceAPI singleton so callers can start, power and talk to a peripheral module
 * chosen by an integer item code. The init overloads map that code to a DeviceConfiguration and
 * store it in the shared config field. free, powerOff(int) and the native power calls then reuse
 * that configuration's device name, so init or powerOn(int) must run first. Serial I/O
 * (openSerail, send, receive, sendAndReceive) goes straight to DeviceAPI and never reads config.
 * The Context overloads switch UHF power with a broadcast instead of the native layer, then check
 * the result in a settings value or a system property.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;

import java.lang.reflect.Method;

/**
 * Only one instance exists, obtained through getInstance; the private constructor blocks any other
 * creation.
 */
public class Module {
    private static final String TAG = "DeviceAPI_Module";
    /**
     * Created lazily on the first getInstance call and returned on every later call.
     */
    private static Module single;
    /**
     * Each init and powerOn(int) call replaces this. It stays null until a builder succeeds, and
     * while it is null, free and powerOff(int) return false.
     */
    private DeviceConfiguration config = null;

    private Module() {

    }

    /**
     * Builds the configuration for the item code and opens the module at that configuration's own
     * baud rate. Codes 1, 2, 3 and 4 select the 1D, RFID, UHF and fingerprint builders. Code 10
     * delegates to the two-argument overload at 115200. Any other code returns false and leaves
     * config untouched.
     */
    public synchronized boolean init(int item) {
        boolean result = false;
        switch (item) {
            case 2:
                try {
                    config = DeviceConfiguration.builderRFIDConfiguration();
                } catch (ConfigurationException e) {
                    // When a builder throws, the trace is printed and config keeps whatever an
                    // earlier call stored, so the check below sees that earlier value.
                    e.printStackTrace();
                }
                break;
            case 10:
                return init(10, 115200);
            case 3:
                try {
                    config = DeviceConfiguration.builderUHFConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    config = DeviceConfiguration.builder1DConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    config = DeviceConfiguration.builderFingerprintConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            default:
                return result;
        }
        if (config != null) {
            // The native init signals failure with a negative value, so 0 or any positive return
            // counts as success.
            if (getDeviceAPI().ModuleInit(config.getDeviceName(), config.getUart(), config.getBaudrate(), item) > -1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Uses the same mapping as init(int), plus code 10 for the A8 extended UART builder. The
     * caller's baudrate replaces the configured one; for example, init(10) arrives here as
     * init(10, 115200).
     */
    public synchronized boolean init(int item, int baudrate) {
        boolean result = false;
        switch (item) {
            case 10:
                try {
                    config = DeviceConfiguration.builderA8ExtendedUartConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    config = DeviceConfiguration.builderRFIDConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    config = DeviceConfiguration.builderUHFConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    config = DeviceConfiguration.builder1DConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    config = DeviceConfiguration.builderFingerprintConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            default:
                return result;
        }
        if (config != null) {
            if (getDeviceAPI().ModuleInit(config.getDeviceName(), config.getUart(), baudrate, item) > -1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Adds data bits, stop bits and parity, and calls ModuleInitEX. These values pass through
     * unchecked, whereas openSerail rejects anything outside its allowed sets.
     */
    public synchronized boolean init(int item, int baudRate, int databits, int stopbits, int check) {
        switch (item) {
            case 10:
                try {
                    config = DeviceConfiguration.builderA8ExtendedUartConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    config = DeviceConfiguration.builderRFIDConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    config = DeviceConfiguration.builderUHFConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    config = DeviceConfiguration.builder1DConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    config = DeviceConfiguration.builderFingerprintConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            default:
                return false;
        }
        if (config != null) {
            Log.i(TAG, "DeviceName=" + config.getDeviceName() + "   Uart= " + config.getUart() + "   getBaudrate= " + baudRate + "   module=" + item + "   databits=" + databits + "   stopbits=" + stopbits + "   check=" + check);
            // As in the other overloads, only a negative native result counts as failure.
            if (getDeviceAPI().ModuleInitEX(config.getDeviceName(), config.getUart(), baudRate, item, databits, stopbits, check) > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the module named by the last stored configuration. Only -1 counts as failure, and
     * with no configuration it returns false.
     */
    public synchronized boolean free() {
        if (config != null) {
            if (getDeviceAPI().ModuleFree(config.getDeviceName()) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Powers the module on through the native layer. It accepts codes 1 to 4 but not 10, so
     * powerOn(10) returns false. It also overwrites config, which later powerOff(int) and free
     * calls use.
     */
    public boolean powerOn(int module) {
        switch (module) {
            case 1:
                try {
                    config = DeviceConfiguration.builder1DConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    config = DeviceConfiguration.builderRFIDConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    config = DeviceConfiguration.builderFingerprintConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    config = DeviceConfiguration.builderUHFConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
                break;
            default:
                return false;
        }
        int res = -1;
        if (config != null) {
            Log.i(TAG, "config.getDeviceName()=" + config.getDeviceName() + "  module=" + module);
            res = getDeviceAPI().ModulePowerOn(config.getDeviceName(), module);
        }
        // Only -1 from the native call means failure.
        return res != -1;
    }

    /**
     * Handles UHF only: if module is not 3 or context is null, it returns false at once. The
     * broadcast is asynchronous, so the one-second sleep gives the receiver time to record the new
     * state before it is read back. The result is true only when the stored state is exactly "1".
     */
    public boolean powerOn(Context context, int module) {
        if (context != null && module == 3) {
            Intent intent = new Intent("com.rscja.action.UHF_POWER_ON");
            intent.setPackage("com.rscja.p80.customized");
            context.sendBroadcast(intent);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return "1".equals(readLUhfPowerState(context));
        } else {
            return false;
        }
    }


    // Reads the UHF power state from system settings, falling back to the system property.
    private String readLUhfPowerState(Context context) {
        // A null or empty setting falls through to the system property, which is read through
        // reflection on android.os.SystemProperties.
        String state = Settings.System.getString(context.getContentResolver(), "com.rscja.uhf_power_status");
        Log.i(TAG, "readLUhfPowerState ====> " + state);
        if (state == null || state.isEmpty()) {
            try {
                Class<?> clz = Class.forName("android.os.SystemProperties");
                Method m = clz != null ? clz.getDeclaredMethod("get", String.class) : null;
                // The receiver is null because get is a static method.
                state = m != null ? ((String) m.invoke(null, new Object[]{"persist.sys.com.rscja.p80.customized.uhf_power_status"})) : null;

            } catch (Exception e) {
                Log.i(TAG, "readLUhfPowerState===>  Exception=" + e.toString());
                // Any reflection failure yields null, which makes powerOn(Context, int) return
                // false.
                state = null;
            }

            Log.i(TAG, "readLUhfPowerState===>  state=" + state);
        }

        return state;
    }

    /**
     * Uses the stored config's device name, so it works only after init or powerOn(int). The
     * module code is passed on without any check.
     */
    public boolean powerOff(int module) {
        if (config != null) {
            return getDeviceAPI().ModulePowerOff(config.getDeviceName(), module) != -1;
        } else {
            return false;
        }
    }

    /**
     * Sends the power-off broadcast and sleeps 100 ms but never reads the state back. It therefore
     * returns true whenever context is non-null and module is 3.
     */
    public boolean powerOff(Context context, int module) {
        if (context != null && module == 3) {
            Intent intent = new Intent("com.rscja.action.UHF_POWER_OFF");
            intent.setPackage("com.rscja.p80.customized");
            context.sendBroadcast(intent);


            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the frame format before opening: data bits must be 7 or 8, stop bits 1 or 2, and
     * check 0, 1 or 2. Any other value throws IllegalArgumentException. Success requires a native
     * return of exactly 0, which is stricter than the init overloads.
     */
    public synchronized boolean openSerail(String devName, int baud, int databit, int stopbit, int check) {
        if (databit != 7 && databit != 8)
            throw new IllegalArgumentException();
        if (stopbit != 1 && stopbit != 2)
            throw new IllegalArgumentException();
        if (check != 0 && check != 1 && check != 2)
            throw new IllegalArgumentException();
        return DeviceAPI.getInstance().OpenSerail(devName, baud, databit, stopbit, check) == 0;
    }

    public synchronized boolean closeSerail() {
        // The native result is ignored, so this always reports true.
        getDeviceAPI().SerailClose("device");
        return true;
    }

    public synchronized boolean send(byte[] data) {
        boolean result = false;
        // Rejects null or empty data before it reaches the native layer.
        if (data == null || data.length == 0) {
            return result;
        }
        int res = DeviceAPI.getInstance().ModuleSend(data, data.length);
        // Only 0 counts as success; any other code is logged as an error.
        result = res == 0;
        if (!result) {
            Log.e(TAG, "send() err:" + res);
        }
        return result;
    }

    /**
     * Returns the native buffer as-is, with no length or null check here.
     */
    public byte[] receive() {
        return DeviceAPI.getInstance().ModuleReceive();
    }

    public byte[] receiveEx() {
        return DeviceAPI.getInstance().ModuleReceiveEx();
    }

    /**
     * Returns -1 if either buffer is null or empty. Otherwise it returns the native result,
     * passing both buffer lengths so the native side knows how much room rbuf has.
     */
    public synchronized int sendAndReceive(byte[] sbuf, byte[] rbuf) {
        int result = -1;
        if (sbuf == null || sbuf.length == 0 || (rbuf == null || rbuf.length == 0)) {
            return result;
        }
        result = DeviceAPI.getInstance().ModuleSendAndReceive(sbuf, sbuf.length, rbuf, rbuf.length);
        Log.d(TAG, "sendAndReceive result:" + result);
        return result;
    }


    public void ioctl_gpio(int gpio, boolean flag) {
        // Converts the flag to 1 or 0 and passes it with the model from DeviceConfiguration.
        getDeviceAPI().ioctl_gpio(DeviceConfiguration.getModel(), gpio, flag ? 1 : 0);
    }

    /**
     * Most methods reach the native layer through this, so a subclass can override it to supply
     * another DeviceAPI. The serial I/O methods call DeviceAPI.getInstance directly and bypass it.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * Uses double-checked creation. The method itself is already synchronized on the class, so the
     * inner block runs under a lock the caller already holds.
     */
    public synchronized static Module getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (Module.class) {
                if (single == null) {
                    single = new Module();
                }
            }
        }
        return single;
    }
}
