/*
 * Stand-in for the Jieli DV16 control SDK's NotifyInfo: a message from the device; the app reads
 * nothing on it.
 */
package com.jieli.lib.dv.control.json.bean;

public class NotifyInfo {
}
