package com.vellario.android.famy.international;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes an object to a file with Java serialization and reads it back. The object and what it
 * holds must be Serializable, otherwise saveObject throws.
 */
final class SerializationUtil {

	private SerializationUtil() {
	}

	static void saveObject(Object obj, String filename) throws IOException {
		// FileOutputStream truncates an existing file. If writing fails midway, the file is left
		// partial.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename));
		try {
			out.writeObject(obj);
		} finally {
			// Closed in finally so the file handle is released when writeObject throws.
			out.close();
		}
	}

	static Object readObject(String filename) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename));
		try {
			// The caller casts the result; a class missing at read time raises
			// ClassNotFoundException.
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
