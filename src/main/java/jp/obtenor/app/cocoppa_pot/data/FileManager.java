/*
 * Manages image files in a "CocoPPaPot" folder at the root of external storage, and creating an
 * instance makes that folder if it is absent. getNewFile names a hidden file after the current
 * time and records its path in a static field, which getFilePath then returns from any instance.
 */
package jp.obtenor.app.cocoppa_pot.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManager
{
	private static String filePath;

	public FileManager(Context context)
	{
		File dir = new File(getBaseDirectory());
		if (!dir.exists())
		{
			dir.mkdirs();
		}
	}

	private String getBaseDirectory()
	{
		return Environment.getExternalStorageDirectory().getPath()+ "/CocoPPaPot/";
	}

	private String createFileName()
	{
		// The leading dot hides the file, and two calls in the same millisecond produce the same
		// name.
		return "." + System.currentTimeMillis() + ".jpg";
	}

	public static boolean deleteFile(String filePath)
	{
		if (filePath == null)
		{
			return false;
		}
		return new File(filePath).delete();
	}

	public String getFilePath()
	{
		return filePath;
	}

	public File getNewFile()
	{
		File file = new File(getBaseDirectory(), createFileName());
		filePath = file.getPath();
		return file;
	}

	public File getTmpFile()
	{
		return new File(getBaseDirectory(), ".tmp.jpg");
	}
}
