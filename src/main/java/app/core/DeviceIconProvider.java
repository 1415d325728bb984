/*
 * Maps a Bluetooth device to a numeric icon type, turns that type into a bundled image, writes it
 * into the app cache under device_image, and hands back a content URI string for the written file.
 * getIconType classifies a device from its service UUIDs, stored metadata, class and name. The
 * getDeviceIcon, getAirpodsIcon and getCapsuleAirpodsIcon methods each pick a resource and file
 * name from a type code and a flag, then write the file. Every successful write also records the
 * file's byte length in shared preferences under a per-type key through saveImageLength. The type
 * codes 2000 to 2004 and 2008 are the shared vocabulary between these steps.
 */
package app.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.OplusBluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelUuid;

import androidx.core.content.FileProvider;

import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper;
import com.oplus.pantanal.seedling.file.FileShareHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

public final class DeviceIconProvider {

    /**
     * Supplies resources, the cache directory and the preferences store to every method, so all
     * output lands in this context's cache.
     */
    public final Context context;

    public DeviceIconProvider(Context context) {
        this.context = context;
    }

    // Default-argument bridge: bit 2 of the mask means isProAirPods was omitted and defaults to true.
    public static String getCapsuleAirpodsIcon$default(DeviceIconProvider iconProvider, int deviceSecondaryType,
            boolean isProAirPods, int mask, Object marker) {
        return iconProvider.getCapsuleAirpodsIcon(deviceSecondaryType, (mask & 2) != 0 ? true : isProAirPods);
    }

    /**
     * Resolves the type to a drawable and a file name in two separate switches that must stay in
     * step; for example 2003 gives handleHomepage and IMG_bt_handle_homepage.png. Types outside
     * 2000 to 2004 and 2008 fall back to the headset icon. The result is the text "null" both when
     * decoding fails and when saveBitmapToFile returns null, since String.valueOf turns a null Uri
     * into "null".
     */
    public final String getDeviceIcon(int deviceSecondaryType) {
        Logger2.forest.debugWithTag("IconHandler", "getDeviceIcons deviceSecondaryType = " + deviceSecondaryType);
        int drawableRes;
        // 2008 is handled outside the switch, so adding a case for it inside would never be
        // reached.
        if (deviceSecondaryType != 2008) {
            switch (deviceSecondaryType) {
                case 2000:
                    drawableRes = DrawableRes.headsetGradient;
                    break;
                case 2001:
                    drawableRes = DrawableRes.a2dpHomepage;
                    break;
                case 2002:
                    drawableRes = DrawableRes.carHomepage;
                    break;
                case 2003:
                    drawableRes = DrawableRes.handleHomepage;
                    break;
                case 2004:
                    drawableRes = DrawableRes.flashHomepage;
                    break;
                default:
                    drawableRes = DrawableRes.headsetGradient;
                    break;
            }
        } else {
            drawableRes = DrawableRes.handleZkHomepage;
        }
        String deviceIcon;
        if (deviceSecondaryType != 2008) {
            switch (deviceSecondaryType) {
                case 2000:
                    deviceIcon = "bt_headset_homepage_gradient";
                    break;
                case 2001:
                    deviceIcon = "bt_a2dp_homepage";
                    break;
                case 2002:
                    deviceIcon = "bt_car_homepage";
                    break;
                case 2003:
                    deviceIcon = "bt_handle_homepage";
                    break;
                case 2004:
                    deviceIcon = "bt_flash_homepage";
                    break;
                default:
                    deviceIcon = "bt_headset_homepage_gradient";
                    break;
            }
        } else {
            deviceIcon = "bt_handle_zk_homepage";
        }
        String fileName = "IMG_" + deviceIcon + ".png";
        Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        if (decodeResource != null) {
            return String.valueOf(saveBitmapToFile(decodeResource, fileName, deviceSecondaryType));
        }
        return "null";
    }

    /**
     * Returns null on every failure path instead of throwing, so callers must check the result.
     * The stored image length is written only after a URI was obtained, so a failed save leaves
     * the previous length untouched.
     */
    public final Uri saveBitmapToFile(Bitmap bitmap, String fileName, int deviceSecondaryType) {
        FileOutputStream fileOutputStream = null;
        try {
            File cacheDir = context.getCacheDir();
            File dir = new File(cacheDir.getAbsolutePath() + "/device_image/");

            // mkdirs is tried only when the folder is missing; an existing folder goes straight to
            // writing.
            if (!dir.exists() && !dir.mkdirs()) {
                Logger2.forest.errorWithTag("IconHandler", "Failed to create directory");
                return null;
            }

            // A file with the same name is overwritten, so repeated calls for one type reuse a
            // single cache file.
            File file = new File(dir, fileName);
            fileOutputStream = new FileOutputStream(file);

            boolean compressSuccess;
            try (BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOutputStream)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                compressSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOut);
                bufferedOut.flush();
            }

            if (!compressSuccess) {
                Logger2.forest.errorWithTag("IconHandler", "Failed to compress bitmap");
                return null;
            }

            // The length is read after the buffered stream has been closed, so it reflects
            // everything compress wrote.
            if (file.length() == 0) {
                Logger2.forest.errorWithTag("IconHandler", "File is empty after writing");
                return null;
            }

            // The authority must match a FileProvider declared for this app; an unknown authority
            // or a file outside its configured paths throws IllegalArgumentException, which the
            // RuntimeException branch turns into a null result.
            Uri uri = FileProvider.getUriForFile(context, "com.oplus.mydevices.fileprovider", file);
            saveImageLength(deviceSecondaryType, file.length());

            Logger2.forest.debugWithTag("IconHandler", "Successfully saved: " +
                    file.getAbsolutePath() + ", size: " + file.length() + " bytes");

            return uri;

        } catch (IOException e) {
            Logger2.forest.errorWithTag("IconHandler", "IO Error: " + e.getMessage());
            return null;
        } catch (SecurityException e) {
            Logger2.forest.errorWithTag("IconHandler", "Permission denied: " + e.getMessage());
            return null;
        } catch (RuntimeException e) {
            Logger2.forest.errorWithTag("IconHandler", "Unexpected error: " + e.getMessage());
            return null;
        } finally {
            // This close runs on every exit, including the early null returns, although the
            // try-with-resources above has already closed the same stream on the normal path.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Logger2.forest.errorWithTag("IconHandler", "Failed to close stream: " + e.getMessage());
            }
        }
    }

    /**
     * Unknown types share the headset key with 2000, so for example saving for type 2005
     * overwrites the length stored for headsets.
     */
    public final void saveImageLength(int deviceSecondaryType, long imageLength) {
        String lengthKey;
        switch (deviceSecondaryType) {
            case 2000:
                lengthKey = "HEADSET_IMAGE_LENGTH";
                break;
            case 2001:
                lengthKey = "A2DP_IMAGE_LENGTH";
                break;
            case 2002:
                lengthKey = "CAR_IMAGE_LENGTH";
                break;
            case 2003:
                lengthKey = "HANDLE_IMAGE_LENGTH";
                break;
            case 2004:
                lengthKey = "FLASH_IMAGE_LENGTH";
                break;
            case 2008:
                lengthKey = "HANDLE_ZK_IMAGE_LENGTH";
                break;
            default:
                lengthKey = "HEADSET_IMAGE_LENGTH";
                break;
        }
        SharedPreferenceManager.INSTANCE.putLong(context, "ImageLengthPreferences", lengthKey, imageLength);
    }

    /**
     * Checks run in a fixed priority order: car metadata, then music UUID without headset UUID,
     * then headset UUID, then class or name matches, and finally the 2000 default. A device with
     * both an audio sink UUID and a headset UUID therefore gets 2000, not 2001.
     */
    public final int getIconType(BluetoothDevice bluetoothDevice) {
        // Without the connect permission the method returns the default type before calling
        // getUuids or getName, both of which need that permission on recent Android versions.
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.warnWithTag("IconHandler", "isAudioDevice, missing BLUETOOTH_CONNECT permission");
            return 2000;
        }

        ParcelUuid[] uuids = bluetoothDevice.getUuids();
        ParcelUuid matchUuid_music = null;
        ParcelUuid matchUuid_headset = null;
        String carType = null;

        // Each loop stops at the first match; only whether some UUID matched matters later, not
        // which one.
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                OplusBluetoothAdapterWrapper wrapper = OplusBluetoothAdapterWrapper.INSTANCE;
                if (uuid.equals(wrapper.getAudioSinkUuid()) || uuid.equals(wrapper.getAudioSourceUuid())) {
                    matchUuid_music = uuid;
                    break;
                }
            }
        }

        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                OplusBluetoothAdapterWrapper wrapper = OplusBluetoothAdapterWrapper.INSTANCE;
                if (uuid.equals(wrapper.getHeadsetUuid()) || uuid.equals(wrapper.getHandsfreeAudioGatewayUuid()) ||
                        uuid.equals(wrapper.getHandsfreeUuid()) || uuid.equals(wrapper.getAudioServiceUuid())) {
                    matchUuid_headset = uuid;
                    break;
                }
            }
        }

        int oplusMajorClass = new OplusBluetoothDevice(bluetoothDevice).getOplusBluetoothClass();
        // The class is compared with one fixed value, so any other class value leaves this flag
        // false.
        boolean matchOplusClass = (oplusMajorClass == 16187590);

        String data = OplusBluetoothAdapterWrapper.INSTANCE.getStringMetadata(bluetoothDevice, 17);
        Logger2.forest.debugWithTag("IconHandler", "getSecondaryType, data = " + data);

        // The match is case-sensitive, and carType acts only as a non-null flag; its text is never
        // read.
        if (data != null && StringsKt.contains(data, "Carkit", false)) {
            String name = bluetoothDevice.getName();
            Logger2.forest.debugWithTag("IconHandler", " getSecondaryType carType, name = " +
                    (name != null ? AddressMasker.mask(name) : null));
            carType = "card";
        }

        int resultType;
        if (carType != null) {
            String name = bluetoothDevice.getName();
            Logger2.forest.debugWithTag("IconHandler", "getIconType carType device = " +
                    (name != null ? AddressMasker.mask(name) : null));
            resultType = 2002;
        } else if (matchUuid_music != null && matchUuid_headset == null) {
            String name = bluetoothDevice.getName();
            Logger2.forest.debugWithTag("IconHandler", "getIconType matchUuid_music device = " +
                    (name != null ? AddressMasker.mask(name) : null));
            resultType = 2001;
        } else if (matchUuid_headset != null) {
            String name = bluetoothDevice.getName();
            Logger2.forest.debugWithTag("IconHandler", "getIconType matchUuid_headset device = " +
                    (name != null ? AddressMasker.mask(name) : null));
            resultType = 2000;
        } else if (matchOplusClass || (bluetoothDevice.getName() != null &&
                StringsKt.contains(bluetoothDevice.getName(), "OPPO-FLASH", false))) {
            String name = bluetoothDevice.getName();
            Logger2.forest.debugWithTag("IconHandler", "getIconType matchUuidFlash device = " +
                    (name != null ? AddressMasker.mask(name) : null));
            resultType = 2004;
        } else if (bluetoothDevice.getName() != null &&
                StringsKt.contains(bluetoothDevice.getName(), "PGYTECH-MagCam 2", false)) {
            String name = bluetoothDevice.getName();
            Logger2.forest.debugWithTag("IconHandler", "getIconType matchUuidHandle device = " +
                    (name != null ? AddressMasker.mask(name) : null));
            // 2003 and 2008 come from different name matches yet share the same log text, so the
            // log alone cannot tell them apart.
            resultType = 2003;
        } else if (bluetoothDevice.getName() != null &&
                StringsKt.contains(bluetoothDevice.getName(), "OPPO-Camera Case", false)) {
            String name = bluetoothDevice.getName();
            Logger2.forest.debugWithTag("IconHandler", "getIconType matchUuidHandle device = " +
                    (name != null ? AddressMasker.mask(name) : null));
            resultType = 2008;
        } else {
            String name = bluetoothDevice.getName();
            Logger2.forest.debugWithTag("IconHandler", "getIconType else " +
                    (name != null ? AddressMasker.mask(name) : null));
            resultType = 2000;
        }

        return resultType;
    }

    /**
     * Type 2000 wins over the flag; any other type picks between the two non-headset images by
     * isProAirPods alone. Failures follow the same "null" text rule as getDeviceIcon.
     */
    public final String getAirpodsIcon(int deviceSecondaryType, boolean isProAirPods) {
        Logger2.forest.debugWithTag("IconHandler", "getAirpodsDeviceIcons deviceSecondaryType = " + deviceSecondaryType);
        int drawableRes;
        String iconName;

        if (deviceSecondaryType == 2000) {
            drawableRes = DrawableRes.airpodsHeadsetHomepage;
            iconName = "airpods_headset_homepage_gradient";
        } else if (isProAirPods) {
            drawableRes = DrawableRes.airpodsProHomepage;
            iconName = "airpods_pro_a2dp_homepage";
        } else {
            drawableRes = DrawableRes.airpodsA2dpHomepage;
            iconName = "airpods_a2dp_homepage";
        }

        String fileName = "IMG_" + iconName + ".png";
        Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        if (decodeResource != null) {
            return String.valueOf(saveBitmapToFile(decodeResource, fileName, deviceSecondaryType));
        }
        return "null";
    }

    /**
     * Copies the raw resource bytes into a .webp file without decoding them, so the resource's own
     * encoding is kept. Unlike saveBitmapToFile, directory and empty-file failures return an empty
     * string, while I/O and other exceptions are rethrown to the caller.
     */
    public final String getCapsuleAirpodsIcon(int deviceSecondaryType, boolean isProAirPods) {
        int drawableRes;
        String iconName;

        try {
            Logger2.forest.debugWithTag("IconHandler", "getCapsuleAirpodsIcon deviceSecondaryType = " + deviceSecondaryType);

            if (deviceSecondaryType == 2000) {
                // For type 2000 this reuses the same resource as getDeviceIcon, but under a file
                // name of its own, so the two files do not overwrite each other.
                drawableRes = DrawableRes.headsetGradient;
                iconName = "airpods_headset_homepage_gradient_capsule";
            } else if (isProAirPods) {
                drawableRes = DrawableRes.airpodsProCapsule;
                iconName = "airpods_pro_pairing_capsule";
            } else {
                drawableRes = DrawableRes.airpodsPairingCapsule;
                iconName = "airpods_pairing_capsule";
            }

            String fileName = "IMG_" + iconName + ".webp";
            File file = new File(context.getCacheDir().getAbsolutePath() + "/device_image/");

            if (!file.exists() && !file.mkdirs()) {
                Logger2.forest.errorWithTag("IconHandler", "Failed to create directory");
                return "";
            }

            File outputFile = new File(file, fileName);
            // Resources are declared output first, so the input stream is closed before the output
            // stream when the block ends.
            try (FileOutputStream outputStream = new FileOutputStream(outputFile);
                 InputStream inputStream = context.getResources().openRawResource(drawableRes)) {
                // 8192 is Kotlin's default copy buffer size
                ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
            }
            // The length is checked only after both streams are closed, so a resource that copies
            // zero bytes is caught here.
            if (outputFile.length() == 0) {
                Logger2.forest.errorWithTag("IconHandler", "File is empty after writing");
                return "";
            }
            Uri shareFileUri = FileShareHelper.INSTANCE.getShareFileUriByAuthority(outputFile.getAbsolutePath(), context, "com.oplus.mydevices.fileprovider");
            // The length is stored only after the share URI was produced; an exception there skips
            // this step.
            saveImageLength(deviceSecondaryType, outputFile.length());
            Logger2.forest.debugWithTag("IconHandler", "Successfully saved: " + outputFile.getAbsolutePath() + ", size: " + outputFile.length() + " bytes");
            String uri = shareFileUri.toString();
            return uri;
        } catch (Throwable th) {
            // Any failure, checked or not, reaches the caller unchanged instead of being wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is and the
        // declared RuntimeException return is never produced.
        throw (T) thrown;
    }

}
