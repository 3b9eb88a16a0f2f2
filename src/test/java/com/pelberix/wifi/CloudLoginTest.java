package com.pelberix.wifi;

import android.content.SharedPreferences;

import com.pelberix.wifi.tool.DeviceUuidFactory;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Login: MainActivity's start takes a token for the phone's UUID and sends the mobile record with it. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {

    private static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void firstStartGetsTokenAndUploadsMobileRecord() throws Exception {
        final SharedPreferences prefs = PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication());
        // Counting from here skips the calls made before this test.
        int before = cloud.getCalls().size();
        CloudJobs.startApp();
        // the token's reply waits in the main thread's queue while a garbage collection runs: it must still come
        while (!cloud.getCalls().subList(before, cloud.getCalls().size()).contains("oauth/token")) {
            Thread.sleep(20);
        }
        // The looper is not run in the loop or the pause, so the token's reply is still queued on
        // the main thread when the collection starts.
        Thread.sleep(500);
        System.gc();
        CloudJobs.waitFor("user_id_upload", 20000, new CloudJobs.Condition() {
            @Override
            public boolean holds() {
                return prefs.getBoolean("user_id_upload", false);
            }
        });
        String uuid = new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid().toString();
        String token = cloud.getTokens().get(uuid);
        assertNotNull(token);
        List<Map<String, String>> records = cloud.getMobileRecords();
        // The newest record is this start's upload.
        Map<String, String> record = records.get(records.size() - 1);
        assertEquals(token, record.get("token"));
        assertEquals(uuid, record.get("user_id"));
        assertEquals("1.0", record.get("app_version"));
        // 第一次启动只登记，不查版本
        assertFalse(cloud.getCalls().subList(before, cloud.getCalls().size()).contains("soft/version"));
    }
}
