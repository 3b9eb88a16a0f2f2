/*
 * Gives the phone a stable UUID. A value saved under phone_uuid is reused; otherwise one is
 * derived from ANDROID_ID, or made at random, and then saved. Later instances therefore return the
 * same value.
 */
package com.pelberix.wifi.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelberix.wifi.util.PreferencesHelper;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 手机的唯一标识：第一次生成后保存在配置里，以后每次都相同。
 * （配置项 device_id 是记录仪的编号，这里用自己的键。）
 */
public class DeviceUuidFactory {

    private static final String PREFS_PHONE_UUID = "phone_uuid";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(context);
        String saved = prefs.getString(PREFS_PHONE_UUID, null);
        if (saved != null) {
            uuid = UUID.fromString(saved);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                // Builds a name-based UUID from the UTF-8 bytes of ANDROID_ID, so the same
                // ANDROID_ID always gives the same UUID even if the saved value is lost.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")));
            } else {
                // Random fallback when ANDROID_ID is empty; only the saved copy keeps it stable.
                uuid = UUID.randomUUID();
            }
            PreferencesHelper.putStringValue(context, PREFS_PHONE_UUID, uuid.toString());
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
