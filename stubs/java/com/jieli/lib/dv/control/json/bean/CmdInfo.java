/*
 * Stand-in for the Jieli DV16 control SDK's CmdInfo: a command for the device; the app reads or
 * sets nothing on it.
 */
package com.jieli.lib.dv.control.json.bean;

public class CmdInfo {
}
