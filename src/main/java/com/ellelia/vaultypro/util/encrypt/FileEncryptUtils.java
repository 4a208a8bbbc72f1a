/*
 * XOR-scrambles bytes with a fixed key; since XOR is its own inverse, the same methods both encode
 * and decode, and SimpleEncryptFile changes only a file's first Encrypt_Len bytes.
 */
package com.ellelia.vaultypro.util.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileEncryptUtils{
	
	private static int Key_int = 231;
	
	public static int Encrypt_Len = 10;
	
 	//对数据的前lenth个字节进行加密
 	public static byte []SimpleEncryptBytes(byte []bytes,int lenth){
		 for (int i = 0; i<lenth; i++ )
		 {
			 bytes [i] = (byte) (bytes [i]^Key_int);
		 }
		  return bytes;
   }
 	
 	//对一个字节进行加密
 	public static byte SimpleEncryptOneByte(byte b){
 		return (byte) (b^Key_int);
  }
  
 	//加密文件的前Encrypt_Len个字节
 	public static void SimpleEncryptFile(String filePath) throws IOException {
 		 File file = new File(filePath);
 		 // Files that are missing or no longer than Encrypt_Len bytes are left as they are.
 		 if (! file.exists() || file.length() <= Encrypt_Len) {
 			 return;
 		 }
	 //encrypt file
 		InputStream     is = new FileInputStream(filePath);
 		byte[]          data        = new byte [Encrypt_Len];
 		int count = is.read(data, 0, Encrypt_Len);
 		data = SimpleEncryptBytes(data, Encrypt_Len);
 		is.close();
 		
 		// The file pointer starts at 0, so the scrambled header overwrites the original in place;
 		// running this twice restores the file.
 		RandomAccessFile out = new RandomAccessFile(filePath, "rw");
 		out.write(data,0,count);
 		out.close();
 }

}
