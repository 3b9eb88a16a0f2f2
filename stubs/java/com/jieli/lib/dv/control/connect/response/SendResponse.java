/*
 * Stand-in for the Jieli DV16 control SDK's SendResponse: what the caller hands with a command.
 * The app declares no methods on it.
 */
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
}
