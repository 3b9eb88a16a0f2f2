package com.pelberix.wifi.util;

import android.graphics.Bitmap;
import android.view.View;

import com.pelberix.wifi.data.beans.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 用于保存图片的类
 */
public class SavePictureUtil {

	/**
	 * Saves the view's drawing cache as a full-quality JPEG named from the current time, creating
	 * the directory first. Returns false only when the output file cannot be opened or written.
	 */
	public static boolean saveScreen(View tempView, String filePath) {
		File dir = new File(filePath + "/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		tempView.setDrawingCacheEnabled(true);
		tempView.buildDrawingCache();

		Bitmap bitmap = tempView.getDrawingCache();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, "JPG_"
					+ TimeFormater.dateLongFormatString(
							System.currentTimeMillis(), TimeFormater.format1) + ".JPG"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on both paths so the view stops keeping a drawing cache after the capture.
			tempView.setDrawingCacheEnabled(false);
		}
		return true;
	}
	
	/**
	 * Returns the largest number read from characters 3 to 5 of each file title, or 0 when the
	 * list is empty. For example, titles "IMG007x" and "IMG012x" give 12.
	 */
	public int saveNum(String filePath) {
		int saveNum = 0;
		List<FileInfo> allDataInfoList = AppUtil.getLocalFileInfo(filePath);
		for (int i = 0; i < allDataInfoList.size(); i++) {
			if (saveNum < Integer.valueOf(allDataInfoList.get(i).getTitle()
					.substring(3, 6))) {
				saveNum = Integer.valueOf(allDataInfoList.get(i).getTitle()
						.substring(3, 6));
			}
		}
		return saveNum;
	}
}
