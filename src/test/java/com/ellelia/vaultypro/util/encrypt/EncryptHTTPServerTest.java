/*
 * Starts EncryptHTTPServer on a free loopback port and fetches a vault video over HTTP, then
 * checks the encrypting and decrypting stream wrappers one byte at a time. The first test encrypts
 * a 64-byte file in place, reads it back whole and from an offset, and asks for a path outside the
 * video folder. get builds a request to /?path= with an optional Range header, and body reads the
 * response to its end. The second test compares EncryptOutputStream output with SimpleEncryptBytes
 * over Encrypt_Len and reads that back through EncryptInputStream.
 */
package com.ellelia.vaultypro.util.encrypt;

import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.util.CommonConstants;

import org.junit.Test;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.*;

public class EncryptHTTPServerTest extends VaultTestCase {

	@Test
	public void servesAVaultVideoDecryptedWholeOrFromARangeAndRefusesOtherPaths() throws Exception {
		byte[] plain = new byte[64];
		for (int i = 0; i < plain.length; i++)
			plain[i] = (byte) i;
		new File(CommonConstants.VAULTYPRO_VIDEO_PATH).mkdirs();
		FileOutputStream out = new FileOutputStream(CommonConstants.VAULTYPRO_VIDEO_PATH + "/v.mp4--1");
		out.write(plain);
		out.close();
		FileEncryptUtils.SimpleEncryptFile(CommonConstants.VAULTYPRO_VIDEO_PATH + "/v.mp4--1");
		// An empty file next to the video folder gives the climbing path below something to point
		// at.
		new FileOutputStream(CommonConstants.VAULTYPRO_PATH + "/vaultypro_BackupDataBase.db").close();

		int port;
		// Binding port 0 lets the system pick a free port, and the socket is closed so the server
		// can bind it.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		port = free.getLocalPort();
		free.close();
		EncryptHTTPServer server = new EncryptHTTPServer(port);
		try {
			// myServerSocket is private to NanoHTTPD, so reflection reads it to check that the
			// server is bound to a loopback address.
			Field socket = NanoHTTPD.class.getDeclaredField("myServerSocket");
			socket.setAccessible(true);
			assertTrue(((ServerSocket) socket.get(server)).getInetAddress().isLoopbackAddress());

			HttpURLConnection whole = get(port, "v.mp4--1", null);
			assertEquals(200, whole.getResponseCode());
			assertEquals("video/mp4", whole.getContentType());
			// The body equals the plain bytes, so the server decrypts while serving.
			assertArrayEquals(plain, body(whole));

			HttpURLConnection range = get(port, "v.mp4--1", "bytes=4-");
			assertEquals(206, range.getResponseCode());
			// bytes=4- gives 206 with bytes 4 to 63 of 64, counted in the plain file.
			assertEquals("bytes 4-63/64", range.getHeaderField("Content-Range"));
			assertArrayEquals(Arrays.copyOfRange(plain, 4, 64), body(range));

			// A path climbing out of the video folder is answered with 500 instead of the file.
			assertEquals(500, get(port, "../vaultypro_BackupDataBase.db", null).getResponseCode());
		} finally {
			server.stop();
		}
	}

	@Test
	public void streamsEncryptAndDecryptOneByteAtATimeAsTheFileFormatAndCloseWhatTheyWrap() throws Exception {
		byte[] plain = new byte[16];
		for (int i = 0; i < plain.length; i++)
			plain[i] = (byte) (i * 7);
		byte[] stored = plain.clone();
		// stored is the expected on-disk form of plain, made by encrypting the whole buffer at
		// once.
		FileEncryptUtils.SimpleEncryptBytes(stored, FileEncryptUtils.Encrypt_Len);

		ByteArrayOutputStream written = new ByteArrayOutputStream();
		EncryptOutputStream out = new EncryptOutputStream(written);
		// Writing one byte at a time must give the same bytes as encrypting the buffer whole.
		for (byte b : plain)
			out.write(b);
		out.close();
		assertArrayEquals(stored, written.toByteArray());

		final boolean[] closed = {false};
		// The wrapped stream's close sets a flag, which shows that EncryptInputStream.close closes
		// what it wraps.
		EncryptInputStream in = new EncryptInputStream(new ByteArrayInputStream(stored) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			read.write(b);
		in.close();
		assertArrayEquals(plain, read.toByteArray());
		assertTrue(closed[0]);
	}

	private static HttpURLConnection get(int port, String path, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/?path=" + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		if (range != null)
			c.setRequestProperty("Range", range);
		return c;
	}

	private static byte[] body(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = c.getInputStream();
		for (int b; (b = in.read()) != -1;)
			bytes.write(b);
		in.close();
		return bytes.toByteArray();
	}
}
