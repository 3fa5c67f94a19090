/*
 * Adds up the byte size of a single file or a whole directory tree and prints it with a B, KB, MB
 * or GB unit and two decimals, stepping by 1024 between units.
 */
package com.jalsalio.pinghua.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小工具。
 */
public class FileSizeUtil {

	/** 文件或文件夹（含子目录）的大小，按 B、KB、MB、GB 取合适单位，如 "1.25MB"；不存在时为 "0B" */
	public static String getAutoFileOrFilesSize(String filePath) {
		return formatFileSize(getSize(new File(filePath)));
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for a directory it cannot read, so such a directory counts as 0.
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	private static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			// 1536 bytes gives 1536 / 1024 = 1.5, which the #.00 pattern prints as "1.50KB".
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		} else {
			return df.format((double) size / 1073741824) + "GB";
		}
	}
}
