/*
 * Writes to a wrapped stream, XORing only the first Encrypt_Len bytes that pass through, which
 * produces the header that EncryptInputStream and EncryptFileInputStream decode.
 */
package com.ellelia.vaultypro.util.encrypt;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptOutputStream extends OutputStream {

	OutputStream encrypted;
	/**
	 * Header bytes encoded so far, across all write calls.
	 */
	int encryptCount = 0;
	
	public EncryptOutputStream(OutputStream os) {
		encrypted = os;
	}

	@Override
	public void write(int oneByte) throws IOException {
		// through the buffer write, which encrypts and counts the header bytes
		write(new byte[] { (byte) oneByte }, 0, 1);
	}

	@Override 
	public void write(byte[] buffer, int offset, int count) throws IOException {
		if (encryptCount < FileEncryptUtils.Encrypt_Len) {
			int leftEncryptLen = 0;
		    if (count <= FileEncryptUtils.Encrypt_Len - encryptCount)
		        leftEncryptLen = count;
		    else
		        leftEncryptLen = FileEncryptUtils.Encrypt_Len - encryptCount;
		    
		    for (int i = 0; i < leftEncryptLen; i++) {
		        // The caller's array is changed in place, so its first bytes are left encoded
		        // after the call.
		        buffer[i + offset] = FileEncryptUtils.SimpleEncryptOneByte(buffer[i + offset]);
		        encryptCount++;
		    }
		}

		// All count bytes are forwarded, whether or not any were encoded.
		encrypted.write(buffer, offset, count);
	}

	@Override
	public void flush() throws IOException {
		encrypted.flush();
	}

	@Override
	public void close() throws IOException {
		encrypted.close();
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

}
