/*
 * Scans a TrueType file for one name record and returns its text, or null when the scaler type is
 * not one of the two accepted values, no matching record fits, or a read fails. readFamilyName
 * opens the file into the shared field, and the helpers read big-endian values from its current
 * position, so they work only while that call has it open.
 */
package com.km.alphabetpip.view;

import java.io.IOException;
import java.io.RandomAccessFile;

class TtfNameReader {
    private RandomAccessFile file = null;

    // Reads the font name (name ID 4, platform 1) from the "name" table of a TTF file
    public String readFamilyName(String fontFileName) {
        try {
            file = new RandomAccessFile(fontFileName, "r");

            int scalerType = readInt();
            if (scalerType != 0x00010000 && scalerType != 0x74727565)
                return null;

            int tableCount = readUnsignedShort();
            // Skips the three remaining 16-bit header fields so the next read starts at the first
            // table record.
            readUnsignedShort();
            readUnsignedShort();
            readUnsignedShort();

            int tag;
            int checkSum;
            int offset;
            int length;

            for (int i = 0; i < tableCount; i++) {
                // Each 16-byte table record starts with a tag.
                tag = readInt();
                checkSum = readInt();
                offset = readInt();
                length = readInt();

                if (tag == 0x6e616d65) { // tag name
                    byte[] table = new byte[length];
                    // readFully throws if fewer than length bytes arrive, which ends in the catch
                    // and a null result.
                    file.seek(offset);
                    readFully(table);

                    int recordCount = readUnsignedShortAt(table, 2);
                    int storageOffset = readUnsignedShortAt(table, 4);

                    for (int j = 0; j < recordCount; j++) {
                        // After a 6-byte header come 12-byte records, so record 2 starts at byte
                        // 30; platform ID sits at +0, name ID at +6, length at +8, string offset
                        // at +10.
                        int recordOffset = j * 12 + 6;
                        int platformID = readUnsignedShortAt(table, recordOffset);
                        int nameID = readUnsignedShortAt(table, recordOffset + 6);
                        if (nameID == 4 && platformID == 1) {
                            int stringLength = readUnsignedShortAt(table, recordOffset + 8);
                            int stringOffset = readUnsignedShortAt(table, recordOffset + 10) + storageOffset;

                            // The string must lie inside the table and is decoded with the
                            // platform default charset.
                            if (stringOffset >= 0 && stringOffset + stringLength <= table.length) {
                                return new String(table, stringOffset, stringLength);
                            }
                        }
                    }
                }
            }
        } catch (IOException ignore) {
        } finally {
            try {
                if (file != null)
                    file.close();
            } catch (IOException ignore) {}
        }
        return null;
    }
    private int readUnsignedByte() throws IOException {
        return 255&file.read();
    }

    private int readUnsignedShort()
            throws IOException
    {
        int i = readUnsignedByte();
        // Big-endian: bytes 0x01 0x02 give 258.
        i = i << 8 | readUnsignedByte();
        return i;
    }

    private int readInt() throws IOException {
        int i = readUnsignedByte();
        i <<= 8;
        i |= readUnsignedByte();
        i <<= 8;
        i |= readUnsignedByte();
        i <<= 8;
        i |= readUnsignedByte();
        return i;
    }
    private void readFully(byte buffer[]) throws IOException {
        if (file.read(buffer) != buffer.length)
            throw new IOException();
        else
            return;
    }

    private int readUnsignedShortAt(byte[] buffer, int offset) {
        int i = 255&buffer[offset];
        i = i << 8 | 255&buffer[offset+1];
        return i;
    }
}
