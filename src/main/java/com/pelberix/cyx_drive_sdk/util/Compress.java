/*
 * Contract for turning GPS points into bytes for a format version and back.
 */
package com.pelberix.cyx_drive_sdk.util;

import java.util.List;

public interface Compress {
	/**
	 * GPS数据parse
	 */
	@SuppressWarnings("rawtypes")
	public List parse(byte[] data);

	/**
	 * GPS数据zip
	 */
	public byte[] zip(List buff, int version);

}
