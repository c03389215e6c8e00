/*
 * Reads an asset into one string in the platform default charset, dropping line breaks, so "a\nb"
 * becomes "ab". An IOException is printed, and whatever was read so far, possibly "", is returned.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	public static String readFileToString(String name, Context context) {
		StringBuffer buffer = new StringBuffer();
		try (InputStream inputStream = context.getAssets().open(name)) {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}
}
