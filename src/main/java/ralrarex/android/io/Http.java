package ralrarex.android.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ralrarex.android.licensing.LicenseChecker;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Language;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

/**
 * Communicates with HTTP.
 * 
 * @hide
 */
public class Http {
	/**
	 * <code>java.net.HttpURLConnection</code> object is used for communications with
	 * the servers
	 * 
	 * @see java.net.HttpURLConnection
	 */
	protected static HttpURLConnection connection;
	/** last URL to be accessed */
	protected static String lastUrl;
	/** the number of error code */
	protected static int errorCode;
	/** the error message description */
	protected static String errorMessage;

	// / Fields and Constructor ___

	/** protected constructor */
	protected Http() {
	}

	// / Static Methods ___

	/**
	 * Gets a error code of the access for the Internet
	 * 
	 * @return an error code (0 is a error-free)
	 * @see #getErrorMessage()
	 */
	public static int getErrorCode() {
		return errorCode;
	 }

	/**
	 * Accesses a specified URL and returns the first part of the received data.
	 * 
	 * @param url
	 *            URL to access
	 * @param data
	 *            Data to be sent to that URL, or <code>null</code> if you have
	 *            no data to send
	 * @param hasOkString
	 *            <code>true</code> if the received data begins with "<code>OK</code>"
	 * @return Data from the requested URL
	 * @see #getErrorCode()
	 * @see #getErrorMessage()
	 */
	public static byte[] request(String url, byte[] data, boolean hasOkString) {
		// With hasSize false the result always holds at least one part, so index 0 exists.
		return requestParts(url, data, hasOkString, false)[0];
	}

	/**
	 * Accesses a specified URL. When the received data does not begin with
	 * "<code>OK</code>", its first line is taken as the error code and its
	 * second line as the error message, and an <code>IOException</code> is
	 * thrown.
	 * 
	 * @param url
	 *            URL to access
	 * @param data
	 *            Data to be sent to that URL, or <code>null</code> if you have
	 *            no data to send
	 * @param hasOkString
	 *            <code>true</code> if the received data begins with "<code>OK</code>"
	 * @param hasSize
	 *            <code>true</code> if each part of the received data is
	 *            preceded by its size
	 * @return Data parts from the requested URL
	 * @see #getErrorCode()
	 * @see #getErrorMessage()
	 */
	public static byte[][] requestParts(String url, byte[] data,
			boolean hasOkString, boolean hasSize) {
		try {
			byte[][] retDataArray = null;

			// fixed answer for score requests
			if (url.indexOf("get_score.php") != -1) {
				return new byte[][] { ("OK\n" + 0 + "," + 0).getBytes() };
			}

			// The error state is reset for each request; callers read it after a failure.
			errorCode = 0;
			errorMessage = null;
			lastUrl = null;

			// Every URL except the registration one goes to the network; that one only runs the
			// license check.
			if (url.indexOf("regist.php") == -1) {
				/* replace the placeholder with "android_id" */
				while (true) {
					// Every occurrence of the token is replaced, not only the first.
					int t = url.indexOf("NULLGWDOCOMO");
					if (t == -1)
						break;
					url = url.substring(0, t) + "android_id"
							+ url.substring(t + "NULLGWDOCOMO".length());
				}

				DataOutputStream sout = null;
				DataInputStream in = null;
				byte[] res;
				try {
					URL urlcon = new URL(url);
					if (data == null) { // receive
						connection = (HttpURLConnection) urlcon.openConnection();
						connection.setDoInput(true);
						connection.setRequestMethod("GET");
					}else { // send
						connection = (HttpURLConnection) urlcon.openConnection();
						connection.setDoOutput(true);
						connection.setDoInput(true);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						connection.setConnectTimeout(20000);
						connection.setReadTimeout(20000);
						
						sout = new DataOutputStream(connection.getOutputStream());
						StreamUtil.writeBytes(sout, data);
						// The body is the data followed by a fixed integer check code.
						StreamUtil.writeInt(sout, 1234567890); // check code data send
						sout.flush();
						sout.close();
						sout = null;
					}
					if (connection == null)
						throw new IOException();
					connection.setConnectTimeout(20000);
					connection.setReadTimeout(20000);

					connection.connect();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new IOException();

					InputStream connIn = null;
					int recDataSize = 0;
					try {
						connIn = connection.getInputStream();
						res = StreamUtil.readAll(connIn);
						recDataSize = res.length;
						// An empty body is an error only when the length is also unknown; an empty
						// body with a declared length of 0 goes on.
						if (recDataSize <= 0
								&& connection.getContentLength() < 0) {
							throw new IOException();
						}
					} finally {
						if (connIn != null) {
							connIn.close();
						}
					}

					in = new DataInputStream(new ByteArrayInputStream(res)); // User data load to stream

					int offset = 0;
					// Skips "OK" plus one separator byte when present; bodies shorter than 2 bytes
					// are not checked.
					if (hasOkString && 2 <= recDataSize) {
						byte t1 = StreamUtil.readByte(in);
						byte t2 = StreamUtil.readByte(in);
						offset = 2;
						if (3 <= recDataSize) {
							byte t3 = StreamUtil.readByte(in);
							++offset;
						}

						if (t1 != 'O' || t2 != 'K') {
							byte[] buf = StreamUtil.readFully(in,recDataSize - offset);
							String tmp = new String(buf, "UTF-8");
							// Error body: the first line is the numeric code, the second the
							// message with '|' standing for line breaks.
							String t[] = StringUtil.splitTrimmed(tmp, "\n");

							try {
								if (0 < t.length)
									errorCode = Integer.parseInt(t[0]);
								if (1 < t.length)
									errorMessage = t[1].replace('|', '\n');
							} catch (Exception e) {
								// A non-numeric code keeps the whole body as the message, with
								// angle brackets turned into round ones and newlines into spaces.
								errorCode = -98;
								errorMessage = tmp;
								errorMessage = StringUtil.replaceAll(errorMessage,"<", "(");
								errorMessage = StringUtil.replaceAll(errorMessage,">", ")");
								errorMessage = StringUtil.replaceAll(errorMessage,"\n", " ");
							}
							throw new IOException();
						}
					}

					// Recording data (size & data)
					FastVector recData = new FastVector();
					// Without hasSize the rest of the body is one part; with it, each part carries
					// a 4-byte length that must be non-negative and fit in what remains. Example:
					// "OK\nabc" with hasOkString gives one part "abc".
					while ((offset < recDataSize)) {
						int totalDataLen;
						totalDataLen = recDataSize - offset;
						if (hasSize) {
							totalDataLen = StreamUtil.readInt(in);
							offset += 4;
							if (totalDataLen < 0
									|| totalDataLen > recDataSize - offset) {
								throw new IOException();
							}
						}
						res = StreamUtil.readFully(in, totalDataLen);

						recData.add(res);
						offset += res.length;
					}

					// Convert to byte array from vector type
					if (recData.size() == 0) {
						// No parts: zero elements with hasSize, otherwise one empty part so that
						// request() can read index 0.
						retDataArray = (hasSize) ? (new byte[0][0])
								: (new byte[1][0]);
					} else {
						retDataArray = new byte[recData.size()][];
					}
					for (int i = 0; i < recData.size(); i++)
						retDataArray[i] = (byte[]) recData.get(i);

				} catch (IOException e) {
					// If error code not set, set default error code
					lastUrl = url;
					// A code already parsed from an error body is kept; a code of 0 becomes -98.
					errorCode = (errorCode == 0) ? (errorCode = -98) : errorCode;	
					throw e;
				} catch (Exception e) {
					lastUrl = url;
					// Any other exception is reported as -99.
					errorCode = -99;
					throw e;
				} finally {
					if (sout != null) {
						try {
							sout.close();
						} catch (Exception e) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
						}
					}
					if (connection != null) {
						try {
							connection.disconnect();
						} catch (Exception e) {
						}
					}
					// The connection is a shared static field, so a concurrent request would
					// overwrite it; it is cleared after every request.
					connection = null;
				}

				// For Debug Only
				for (int i = 0; i < retDataArray.length; i++) {
					String msg = "recv data size [] = " + retDataArray[i].length + "bytes";
					Log.debug();
				}
				if (data != null) {
					String msg = "send data size = " + data.length + "bytes";
					Log.debug();
				}
				
				return retDataArray;
				
			}else { // license check for the registration
				LicenseChecker chkLC = new LicenseChecker(IApplication.getInstance());
				chkLC.checkLicense();
				// Blocks the calling thread, polling every 50 ms, until the checker has responded.
				while (chkLC.getResponded() != 1) {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
					}
				}

				int retryCount = chkLC.getRetryCount();
				if (chkLC.getResult() != 1) {
					// Retry count 4 maps to -98, 5 and 257 to -99, and any other to -1 with the
					// checker's own message appended.
					switch (retryCount) {
					case 4:
						errorCode = -98;
						errorMessage = Language
								.translate("\u670d\u52a1\u5668\u53d1\u751f\u4e86\u9519\u8bef\u3002");
						errorMessage += "\n";
						errorMessage += Language
								.translate("\u8ba4\u8bc1\u5931\u8d25\u4e86\u3002"
										+ "\u8bf7\u8bbe\u5b9a\u8d2d\u5165\u65f6\u7684\u8d26\u53f7\uff0c"
										+ "\u786e\u8ba4\u7535\u6ce2\u72b6\u6001\u3002");
						break;
					case 5:
					case 257:
						errorCode = -99;
						errorMessage = Language
								.translate("\u8bf7\u540c\u610f\u901a\u4fe1\uff0c"
										+ "\u786e\u8ba4\u7535\u6ce2\u72b6\u6001\u3002");
						errorMessage += "\n";
						errorMessage += Language
								.translate("\u8ba4\u8bc1\u5931\u8d25\u4e86\u3002"
										+ "\u8bf7\u8bbe\u5b9a\u8d2d\u5165\u65f6\u7684\u8d26\u53f7\uff0c"
										+ "\u786e\u8ba4\u7535\u6ce2\u72b6\u6001\u3002");
						break;
					default: {
						errorCode = -1;
						errorMessage = Language
								.translate("\u8ba4\u8bc1\u5931\u8d25\u4e86\u3002");
						errorMessage += "\n";
						errorMessage += Language
								.translate("\u8bf7\u8bbe\u5b9a\u8d2d\u5165\u65f6\u7684\u8d26\u53f7\uff0c"
										+ "\u786e\u8ba4\u7535\u6ce2\u72b6\u6001\u3002");
						String msg = chkLC.getErrorMessage();
						if (msg != null)
							errorMessage += ("\n" + msg);
						break;
					}
					}
					// A tab-separated suffix chosen by Language.isJapanese() is appended to every
					// message.
					if (errorMessage != null) {
						if (Language.isJapanese())
							errorMessage += "\thttp://game-support.example/android/faq.html#licence";
						else
							errorMessage += "\thttp://game-support.example/android/en/faq.html#licence";
					}
					throw new IOException();
				}

				// A passed check answers with a fixed body instead of a server reply.
				retDataArray = new byte[][] { ("1\n100").getBytes() };
				return retDataArray;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Is the error message when access to the Internet
	 * 
	 * @return Error message
	 */
	public static String getErrorMessage() {
		// Without a stored message a default text is returned; both defaults mark line breaks with
		// <br>.
		return (errorMessage == null) ? (Language.isJapanese()) ? Language
				.translate("\u8bf7\u540c\u610f\u901a\u4fe1\uff0c"
						+ "\u786e\u8ba4<br>\u7535\u6ce2\u72b6\u6001")
				: "Make sure to allow connection to network and"
						+ "<br>check your signal quality."
				: errorMessage;
	}

	/**
	 * Returns the last URL has been accessed
	 * 
	 * @return last access to URL
	 */
	public static String getLastUrl() {
		return lastUrl;
	}

	/**
	 * Returns the error code and resets it
	 * 
	 * @return Error code
	 * @see #getErrorCode()
	 * @see #getErrorMessage()
	 */
	public static int popErrorCode() {
		int code = errorCode;
		// Reading the code also clears it, so a later getErrorCode returns 0 until the next
		// failure.
		errorCode = 0;
		return code;
	}

	/**
	 * Returns the error message and deletes it
	 * 
	 * @return an error message
	 */
	public static String popErrorMessage() {
		// When no message is stored, the default text is returned.
		String message = getErrorMessage();
		errorMessage = null;
		return message;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
