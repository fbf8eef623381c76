/*
 * Opens a TrueType font file and returns the string of the first name-table record with platform 1
 * and name ID 4, or null if there is none. It checks the four-byte magic value, walks the table
 * directory, loads only the matching table into a byte array and parses the records from that
 * array. The stream helpers share the file field that readFontFamily opens and closes, so they
 * work only during that call.
 */
package com.km.textoverphotp.util;

import java.io.IOException;
import java.io.RandomAccessFile;

class TtfNameReader {
	private RandomAccessFile file = null;

	public String readFontFamily(String ttfFilename) {
		try {
			file = new RandomAccessFile(ttfFilename, "r");
			int magic = readInt();
			if (magic != 1953658213 && magic != 65536) // wrong magic number.
				return null;
			int tablesCount = readUnsignedShort();
			readUnsignedShort(); // searchRange - unused.
			readUnsignedShort(); // entrySelector - unused.
			readUnsignedShort(); // rangeShift - unused.
			/* Reading table headers */
			for (int tableNumber = 0; tableNumber < tablesCount; tableNumber++) {
				int tagInt = readInt();
				readInt(); // checksum - unused
				int offset = readInt();
				int length = readInt();
				/* We only want to read the name table. */
				if (tagInt == 1851878757) {
					byte[] table = new byte[length];
					file.seek(offset);
					readFully(table);
					int count = readUnsignedShortAt(table, 2); // name table records
																// count.
					int stringOffset = readUnsignedShortAt(table, 4); // name table
																		// strings offset.
					/*
					 * We go through the name table looking for a record with
					 * platform 1 and nameId 4
					 */
					for (int recordNumber = 0; recordNumber < count; recordNumber++) {
						// Records are 12 bytes each and follow the 6-byte header, so record 2
						// starts at 6 + 24 = 30, with its name ID at 36, length at 38 and string
						// offset at 40.
						int platformId = readUnsignedShortAt(table, 6 + (recordNumber * 12)); // platform
																								// Id.
						int nameId = readUnsignedShortAt(table, 6 + (recordNumber * 12) + 6); // name
																								// id.
						if (nameId == 4 && platformId == 1) {
							int stringLength = readUnsignedShortAt(table, 6 + (recordNumber * 12) + 8); // string length.
							int stringOff = readUnsignedShortAt(table, 6 + (recordNumber * 12) + 10) + stringOffset; // string offset.
							// The record's offset counts from the strings area, so offset 20 with
							// strings at 100 starts at 120; a string that would run past the table
							// is skipped and the search goes on.
							if (stringOff < 0 || stringOff + stringLength > table.length)
								continue;
							// Bytes are decoded with the platform default charset.
							return new String(table, stringOff, stringLength);
						}
					}
				}
			}
		}
		catch (IOException e) {
		}
		finally {
			try {
				if (file != null)
					file.close();
			}
			catch (IOException e) {
			}
		}
		return null;
	}

	private int readUnsignedByte() throws IOException {
		return file.read() & 0xff;
	}

	private int readUnsignedShort() throws IOException {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		return (b1 << 8) | b2;
	}

	private int readInt() throws IOException {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		int b3 = readUnsignedByte();
		int b4 = readUnsignedByte();
		return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
	}

	private void readFully(byte[] dst) throws IOException {
		int read = file.read(dst);
		// A short read raises an IOException, which readFontFamily turns into a null result.
		if (read != dst.length)
			throw new IOException();
	}

	private int readUnsignedShortAt(byte[] src, int off) {
		int b1 = src[off] & 0xff;
		int b2 = src[off + 1] & 0xff;
		return (b1 << 8) | b2;
	}
}
