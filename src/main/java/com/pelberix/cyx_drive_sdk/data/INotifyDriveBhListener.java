package com.pelberix.cyx_drive_sdk.data;

import com.pelberix.cyx_drive_sdk.libDriveBh.GPSData;
import com.pelberix.cyx_drive_sdk.libDriveBh.SensorData;

/**
 * Receives driving behaviour events together with the GPS and sensor data current at that moment.
 */
public interface INotifyDriveBhListener
{
     // Called when a driving behaviour event occurs, with the current GPS and sensor data
    void onDriveBhHappened(int bh, GPSData gps, SensorData sensorData);
}
