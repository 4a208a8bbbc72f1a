/*
 * Reads a file while undoing the XOR applied to its first FileEncryptUtils.Encrypt_Len bytes, so
 * callers get plain content; encryptCount records how many of those header bytes have already
 * passed through read or skip.
 */
package com.ellelia.vaultypro.util.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EncryptFileInputStream extends FileInputStream {

	/**
	 * Header bytes already decoded or skipped; once it reaches Encrypt_Len, reads pass through
	 * untouched.
	 */
	int encryptCount = 0;
	
	public EncryptFileInputStream(File file) throws FileNotFoundException {
		super(file);
	}
	
	public EncryptFileInputStream(String path) throws FileNotFoundException {
		super(path);
	}
	
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int count = super.read(buffer, byteOffset, byteCount);
		if (encryptCount < FileEncryptUtils.Encrypt_Len) {
		    int leftEncryptLen = 0;
		    // Example: with encryptCount 7 and 8 bytes read, only 3 are decoded; at end of stream
		    // count is -1 and the loop does nothing.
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

	// Skipped bytes count as passed, so a read after a skip decrypts only what is left of the
	// first Encrypt_Len bytes.
	@Override
	public long skip(long byteCount) throws IOException {
		long skipped = super.skip(byteCount);
		encryptCount += Math.min(skipped, FileEncryptUtils.Encrypt_Len);
		return skipped;
	}
}
