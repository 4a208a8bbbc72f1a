/*
 * Serves files from the app's video folder over HTTP on localhost, decoding their XOR-scrambled
 * header on the fly so a media player can stream them. getInstance lazily creates and starts one
 * shared server. serve maps the path query parameter to a file inside that folder and opens it
 * through EncryptFileInputStream. It answers with the whole file, or, for a Range request, from
 * the requested start to the end.
 */
package com.ellelia.vaultypro.util.encrypt;

import android.util.Log;

import com.ellelia.vaultypro.util.CommonConstants;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncryptHTTPServer extends NanoHTTPD {

	public static String Path = "path";
	/**
	 * Clients append a file name relative to the video folder; the port here must match Port.
	 */
	public static String RootUri = "http://localhost:9090?" + Path + "=";
	private static int Port = 9090;
	private static EncryptHTTPServer _server = null;
	private static Object _lock = new Object();
	
	/**
	 * Double-checked locking creates one server; if startup throws, the error is printed and null
	 * is returned, and the next call tries again.
	 */
	public static EncryptHTTPServer getInstance() {
		if (_server == null) {
			synchronized (_lock) {
				if (_server == null) {
					try {
						_server = new EncryptHTTPServer(Port);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return _server;
	}
	
	EncryptHTTPServer(int port) throws IOException {
		super("localhost", port);
	    Log.e("BugInvest", "starting the encrypt http server ... ");
		start(SOCKET_READ_TIMEOUT, false);
	}

	@Override
	public Response serve(IHTTPSession session) {
		Response response = null;
		try {
			String path = session.getParms().get(Path);
		    Log.e("BugInvest", "receive the request in encrypt http server, Path = " + path);
		    
		    path = CommonConstants.VAULTYPRO_VIDEO_PATH + File.separator + path;
		    if (!isInsideFolder(new File(CommonConstants.VAULTYPRO_VIDEO_PATH), new File(path))) {
		    	throw new FileNotFoundException(path);
		    }
		    InputStream inputStream = new EncryptFileInputStream(path);
		    // For a file stream, available() gives the bytes left to read, which here is the whole
		    // file length.
		    int totalLength = inputStream.available();
		    
		    String requestRange = session.getHeaders().get("range");
		    if (requestRange == null) {
			    Log.e("BugInvest", "encrypt http server requestRange is null");
			    response = newFixedLengthResponse(Status.OK, "video/mp4", inputStream, totalLength);
		    } else {
		    	Pattern p = Pattern.compile("bytes=(\\d+)-(\\d*)");
		        Matcher m = p.matcher(requestRange);
		        m.find();
		        
		        long start = 0;
		        try {
		            start = Long.parseLong(m.group(1));
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			    Log.e("BugInvest", "encrypt http server requestRange start is " + start);

			    // Example: range bytes=100- on a 1000-byte file skips 100 bytes, sends 900 and
			    // reports bytes 100-999/1000.
			    inputStream.skip(start);
			    
			    long restLength = totalLength - start;

				response = newFixedLengthResponse(Status.PARTIAL_CONTENT, "video/mp4", inputStream, restLength);
				// the end position of a Content-Range is inclusive
		    	String contentRange = String.format("bytes %d-%d/%d", start, totalLength - 1, totalLength);
				response.addHeader("Content-Range", contentRange);
		    }
		} catch (IOException ioe) {
        	// On any I/O failure, including a path outside the folder, null is returned.
        	ioe.printStackTrace();
        }

		return response;
	}

	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as videos2 from matching base videos;
		// canonical paths already resolve .. segments.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

}
