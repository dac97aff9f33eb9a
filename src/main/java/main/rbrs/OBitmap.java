/*
 * Writes a bitmap to a named file at the root of external storage, logging any failure instead of
 * throwing it.
 */
package main.rbrs;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class OBitmap {
	// 保存到SD卡根目录下的name文件
	public static void saveBmp(String name, Bitmap bitmap, Bitmap.CompressFormat format) {
		try {
			FileOutputStream out = new FileOutputStream(new File(
					Environment.getExternalStorageDirectory(), name));
			// Quality 100 is the highest setting, and PNG ignores it.
			bitmap.compress(format, 100, out);
			out.close();
		} catch (Exception e) {
			Log.e("OBitmap", "saveBmp " + name, e);
		}
	}
}
