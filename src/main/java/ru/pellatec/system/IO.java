/*
 * Provides file and stream helpers around a cache folder under external storage. They prepare
 * fresh cache files and directories, copy streams with a progress callback, and delete
 * recursively. They also check whether storage is writable and whether the network is connected.
 * Recursive deletion runs cleanDirectory, which calls forceDelete on each child; forceDelete calls
 * deleteDirectory on subdirectories, and deleteDirectory calls cleanDirectory again before
 * removing the emptied folder.
 */
package ru.pellatec.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO сервис работы с файлами. 
 */
public class IO {
	private static final byte[] COPY_BYFFER = new byte[4096];
	private static final String ANDROID_DATA_RU_GEO_CACHE = "Android/data/ru.pellatec/cache/";
	/**
	 * Returned by freeCacheSpace when the free space cannot be measured.
	 */
	public static final int UNKNOW = Integer.MAX_VALUE;

	private IO(){};


	/**
	 * Возвращает пустой файл с определённым расположением в директории cache
	 * Если файл с таким именем существут - он будет удалён!
	 * @param cacahedFileName
	 * @return
	 */
	public static File freshCacheFile(String cacahedFileName) throws IOException{

		// Only the path is prepared; the file itself is not created, and an existing one is
		// deleted or an IOException thrown.
		File cachedFile = new File(Environment.getExternalStorageDirectory(),
				ANDROID_DATA_RU_GEO_CACHE + cacahedFileName);
		if (cachedFile.exists()) {
			if(!cachedFile.delete()) {
				throw new IOException("Unable to delete file " + cachedFile.toString());
			}
		} else { // create needed directories
			// Parents are made only when the file was absent, since an existing file already has
			// them; the mkdirs result is not checked.
			cachedFile.getParentFile().mkdirs();
		}
		return cachedFile;
	}


	/**
	 * Возвращает путую директорию в папке кэша
	 * Если папка с таким именем существует, то перечищает её содержимое. 
	 * @param directory
	 * @return
	 */
	public static File freshCacheDirectory(String directory) throws IOException {
		File cachedFile = new File(Environment.getExternalStorageDirectory(),
				ANDROID_DATA_RU_GEO_CACHE + directory);
		if (cachedFile.exists()) {
			// The existing folder is emptied but kept; if the path is a regular file,
			// cleanDirectory throws IllegalArgumentException.
			cleanDirectory(cachedFile);
		} else {
			cachedFile.mkdirs();
		}
		return cachedFile;
	}
	
	public static boolean copy(final InputStream from, final OutputStream to) throws IOException{
		return copy(from, to, null);
	}
	
	/**
	 * The loop ends when read returns 0 or -1, and the callback receives the running byte total. A
	 * false from it stops the copy early and returns false. The buffered wrappers are flushed but
	 * neither stream is closed, so the caller keeps ownership.
	 */
	public static boolean copy(final InputStream from, final OutputStream to, CopyProgress progressIndicator) throws IOException {
		BufferedInputStream bi = new BufferedInputStream(from);
		OutputStream out = new BufferedOutputStream(to);
		int count;
		int sumCount = 0;
		while ((count = bi.read(COPY_BYFFER)) > 0) {
			sumCount += count;
			out.write(COPY_BYFFER, 0, count);
			if (progressIndicator != null)
				if (!progressIndicator.progress(sumCount)) {
					out.flush();
					return false;
				}
		}
		out.flush();
		return true;
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED; read-only media gives false.
	 */
	public static boolean isMounted() {

		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} 
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is queried twice, and a missing manager or no active network gives
		// false.
		return (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
	}

	public static void closeQuietly(Closeable toClose) {
		try {
			if (toClose != null)
				toClose.close();
		} catch (IOException e) {}
	}

	/**
	 * Directories are emptied first because File.delete fails on non-empty ones; errors while
	 * emptying are ignored, and the result is the final delete's outcome.
	 */
	public static boolean deleteQuietly(File file) {
		if(file == null) {
			return false;
		}
		try {
			if (file.isDirectory()) {
				cleanDirectory(file);
			}
		} catch (Exception ignored) {
		}

		try {
			return file.delete();
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * A failure on one entry does not stop the others from being deleted, and only the last
	 * IOException is rethrown.
	 */
	public static void cleanDirectory(File directory) throws IOException {
		if (!directory.exists()) {
			String message = directory + " does not exist";
			throw new IllegalArgumentException(message);
		}

		if (!directory.isDirectory()) {
			String message = directory + " is not a directory";
			throw new IllegalArgumentException(message);
		}

		File[] files = directory.listFiles();
		if (files == null) { // null if security restricted
			throw new IOException("Failed to list contents of " + directory);
		}

		IOException exception = null;
		for (File file : files) {
			try {
				forceDelete(file);
			} catch (IOException ioe) {
				exception = ioe;
			}
		}

		if (null != exception) {
			throw exception;
		}
	}

	public static void forceDelete(File file) throws IOException {
		if (file.isDirectory()) {
			deleteDirectory(file);
		} else {
			// Existence is recorded before deleting, so a missing file raises
			// FileNotFoundException while an undeletable one raises a plain IOException.
			boolean filePresent = file.exists();
			if (!file.delete()) {
				if (!filePresent){
					throw new FileNotFoundException("File does not exist: " + file);
				}
				String message =
						"Unable to delete file: " + file;
				throw new IOException(message);
			}
		}
	}

	public static void deleteDirectory(File directory) throws IOException {
		// A missing directory is not an error here, unlike in cleanDirectory.
		if (!directory.exists()) {
			return;
		}

		cleanDirectory(directory);
		if (!directory.delete()) {
			String message =
					"Unable to delete directory " + directory + ".";
			throw new IOException(message);
		}
	}

	public static long freeCacheSpace(){
		try {
			
			File directory = new File(Environment.getExternalStorageDirectory(),
					ANDROID_DATA_RU_GEO_CACHE);
			// The cache folder is created if absent, because StatFs needs an existing path.
			if (!directory.exists() && !directory.mkdirs()) {
				return UNKNOW;
			}

			StatFs stat = new StatFs(directory.toString());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			
			// Both values are longs, so 1000 blocks of 4096 bytes gives 4096000 without int
			// overflow; any Throwable yields UNKNOW.
			return availableBlocks * blockSize;

		} catch (Throwable th){
			th.printStackTrace();
			return UNKNOW;
		}
	}
	
}
