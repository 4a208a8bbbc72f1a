/*
 * Wraps any input stream and undoes the XOR on its first Encrypt_Len bytes, the same decoding
 * EncryptFileInputStream applies to files.
 */
package com.ellelia.vaultypro.util.encrypt;

import java.io.IOException;
import java.io.InputStream;

public class EncryptInputStream extends InputStream {

	InputStream encrypted;
	/**
	 * Header bytes decoded so far, shared by both read overloads.
	 */
	int encryptCount = 0;
	
	public EncryptInputStream(InputStream is) {
		encrypted = is;
	}

	@Override
	public int read() throws IOException {
		// through the buffer read, which decrypts and counts the header bytes
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}
	
	@Override
	public int available() throws IOException {
		// Delegates unchanged, since decoding does not alter the byte count.
		return encrypted.available();
	}
	
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int count = encrypted.read(buffer, byteOffset, byteCount);
		if (encryptCount < FileEncryptUtils.Encrypt_Len) {
		    int leftEncryptLen = 0;
		    // Example: with 4 header bytes left and 100 read, only buffer[byteOffset] through
		    // buffer[byteOffset+3] are decoded.
		    if (count <= FileEncryptUtils.Encrypt_Len - encryptCount)
		        leftEncryptLen = count;
		    else
		        leftEncryptLen = FileEncryptUtils.Encrypt_Len - encryptCount;
		    
		    for (int i = 0; i < leftEncryptLen; i++) {
		        buffer[i + byteOffset] = FileEncryptUtils.SimpleEncryptOneByte(buffer[i + byteOffset]);
		        encryptCount++;
		    }
            return count;
		}
		
	    return count;
	}

	@Override
	public void close() throws IOException {
		encrypted.close();
	}
}
