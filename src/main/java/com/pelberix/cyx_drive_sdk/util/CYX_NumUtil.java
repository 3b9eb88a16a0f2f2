/*
 * Formats doubles as text, returning "0.00" for zero without using the pattern.
 */
package com.pelberix.cyx_drive_sdk.util;

import java.text.DecimalFormat;

public class CYX_NumUtil {
	public static String numFormat(String format,double num){
		String str;
		if(num==0) {
			str="0.00";
		}else {
			DecimalFormat ft=new DecimalFormat(format);
			str=ft.format(num);
		}
		
		return str;
	}
	public static String numFormat(double num){
		// Gives at least one integer digit and exactly two decimals.
		return numFormat("############0.00", num);
	}
	
}
