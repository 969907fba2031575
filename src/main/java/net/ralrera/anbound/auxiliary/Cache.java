/*
 * Stores strings and serialized objects as files in the app's cache directory, one file per key,
 * and reads them back. The timed reads compare the file's last-modified time with the current
 * time. Once the given age in milliseconds is passed, they delete the file instead of reading it.
 * The untimed reads and writes are plain file I/O that log failures and report them as false or
 * null.
 */
package net.ralrera.anbound.auxiliary;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Cache {
	private Context _context;

	public Cache(Context context) {
		_context = context;
	}

	private File getPath() {
		return _context.getCacheDir();
	}

	/**
	 * The key is used directly as the file name inside the cache directory, so keys sharing a
	 * prefix can be cleared together by removeAll.
	 */
	private File getFile(String key) {
		return new File(getPath(), key);
	}

	/**
	 * Deletes every cache file whose name starts with key, and returns true whether or not any
	 * file existed or was deleted.
	 */
	public boolean removeAll(String key) {
		File[] files = getPath().listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().startsWith(key))
				files[i].delete();
		}
		return true;
	}

	public boolean remove(String key) {
		return getFile(key).delete();
	}

	public boolean exist(String key) {
		return getFile(key).exists();
	}

	public boolean write(String key, String cache) {
		boolean written;
		try {
			BufferedWriter buf = new BufferedWriter(new FileWriter(getFile(key)));
			buf.write(cache);
			buf.close();
			written = true;
		} catch (IOException e) {
			Log.v(Constants.TAG, e.toString());
			written = false;
		}
		return written;
	}
	
	public boolean writeSerializable(String key, Serializable cache) {
		boolean written;
		try (ObjectOutputStream s = new ObjectOutputStream(new FileOutputStream(getFile(key).getAbsolutePath()))) {
			s.writeObject(cache);
			written = true;
		} catch (IOException e) {
			Log.v(Constants.TAG, e.toString());
			written = false;
		}
		return written;
	}

	/**
	 * A missing file has a last-modified time of 0, so its age exceeds any realistic expiration;
	 * the remove call then does nothing and null is returned. Example: with expiration 60000 and a
	 * file written 90 seconds ago, 90000 > 60000, so the file is deleted and null is returned.
	 * Exceptions are swallowed and also yield null.
	 */
	public String read(String key, long expiration) {
		String s = null;
		try {
			if ((System.currentTimeMillis() - getFile(key).lastModified()) > expiration) {
				this.remove(key);
			} else
				s = this.read(key);
		} catch (Exception e) {
		}
		return s;
	}
	
	public Object readSerializable(String key, long expiration) {
		Object o = null;
		try {
			if ((System.currentTimeMillis() - getFile(key).lastModified()) > expiration) {
				this.remove(key);
			} else
				o = this.readSerializable(key);
		} catch (Exception e) {
		}
		return o;
	}
	
	public Object readSerializable(String key) {
		Object o = null;
		try (ObjectInputStream s = new ObjectInputStream(new FileInputStream(getFile(key)))) {
			o = s.readObject();
		} catch (Exception e) {
			Log.v(Constants.TAG, e.toString());
		}
		return o;
	}

	/**
	 * Reads in 4096-char chunks, and an empty file gives null, the same as a missing or unreadable
	 * one.
	 */
	public String read(String key) {
		StringBuilder result = new StringBuilder();
		try {
			FileReader fr = new FileReader(getFile(key));
			char[] buf = new char[4096];
			for (int r; (r = fr.read(buf)) != -1; result.append(buf, 0, r));
			fr.close();
		} catch (FileNotFoundException e) {
			Log.v(Constants.TAG, e.toString());
		} catch (IOException e) {
			Log.v(Constants.TAG, e.toString());
		}
		return result.toString().length() > 0 ? result.toString() : null;
	}

}
