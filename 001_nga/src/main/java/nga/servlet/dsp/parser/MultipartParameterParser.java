/*
 * Reads a multipart/form-data body into a parameter map. The boundary from the Content-Type header
 * splits the stream into parts. Text fields become strings in the request's character encoding,
 * and file fields are copied into a temporary file whose absolute path becomes the value. One
 * 4096-byte buffer, with position and length fields, is shared across readLine calls, so parts are
 * read strictly in stream order; parseMultipart resets that state for each request.
 */
package nga.servlet.dsp.parser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import nga.servlet.ServiceInfo;

class MultipartParameterParser {
	private static final int BUFSIZE = 4096;

	private static final byte CR = 0x0d; // CR
	private static final byte LF = 0x0a; // LF
	private static final byte[] CRLF = { CR, LF };

	/**
	 * Servlet init parameter naming the upload directory. Without it, File.createTempFile uses the
	 * default temporary directory.
	 */
	public static final String UPLOAD_DIR = "nga.servlet.dsp.upload-dir";

	/** Multipart boundary prefix. */
	private static final String BOUNDARY_KEY = "boundary=";
	/** Content-Disposition header key. */
	private static final String CONTENT_DISPOSITION_KEY = "Content-Disposition";
	/** Content-Disposition filename key. */
	private static final String FILE_DATA_KEY = "; filename=";
	/** Content-Disposition name key. */
	private static final String NAME_KEY = "; name=";

	/**
	 * Set when the stream returns -1; ends the part loop and line collection.
	 */
	private boolean eof;
	private byte[] boundary;
	private byte[] buff;
	private int buffPosition;
	private int buffLength;

	public MultipartParameterParser() {
	}

	protected Map<String, String[]> parseMultipart(ServiceInfo serviceInfo) 
	throws IOException {
		HttpServletRequest request = serviceInfo.getRequest();
		String contentType = request.getHeader("Content-Type");
		String encoding = request.getCharacterEncoding();
		Map<String, String[]> parameterMap = new HashMap<String, String[]>();
		int pos = contentType.indexOf(BOUNDARY_KEY) + BOUNDARY_KEY.length();
		// For "multipart/form-data; boundary=\"xyz\"; x=y" the text after "boundary=" is cut at
		// ';', trimmed and unquoted, giving the bytes of "--xyz".
		boundary = ("--" + contentType.substring(pos).split(";")[0].trim().replace("\"", "")).getBytes("8859_1");

		InputStream is = request.getInputStream();

		buff = new byte[BUFSIZE];
		// Setting position equal to length forces readLine to fill the buffer on its first call.
		buffPosition = BUFSIZE;
		buffLength = BUFSIZE;
		eof = false;
		readLine(is); // read the first boundary
		// Each readPart consumes one part up to and including the boundary line that ends it.
		do {
			readPart(serviceInfo, is, encoding, parameterMap);
		} while( !eof );

		return parameterMap;
	}

	private void readPart
	( ServiceInfo serviceInfo
	, InputStream is, String encoding
	, Map<String, String[]> parameterMap) throws IOException {
		String line = readLine(is, encoding);
		// A part whose first line is not Content-Disposition, or that has no name, adds no
		// parameter.
		if( line.startsWith(CONTENT_DISPOSITION_KEY) ) {
			int nameIndex = line.indexOf(NAME_KEY);
			if( nameIndex < 0 ) {
				return;
			}
			String name = getName(line, nameIndex);
			if( line.indexOf(FILE_DATA_KEY) > 0 ) {
				File file = getFile(serviceInfo);
				// The path is stored before the content is written.
				put(parameterMap, name, file.getAbsolutePath());
				writeFile(is, file);
			} else {
				// Assumes exactly one blank line follows Content-Disposition, that is, a text part
				// has no Content-Type header.
				readLine(is); // blank line after the headers
				StringBuilder sb = new StringBuilder();
				do {
					line = readLine(is, encoding);
					if( line == null ) {
						break;
					} else {
						sb.append(line).append("\r\n");
					}
				} while( !eof );
				// Lines "a" and "b" build "a\r\nb\r\n", and the trailing CR-LF is removed to give
				// "a\r\nb". If the boundary comes straight away, line is null and null is stored.
				if( sb.length() >= 2 ) {
					// delete the last CR-LF
					line = sb.substring(0, sb.length() - 2);
				}
				put(parameterMap, name, line);
			}
		}
	}

	/** Adds the value after the earlier values of the name. */
	private void put(Map<String, String[]> parameterMap, String name, String value) {
		// Repeated names keep their values in arrival order.
		String[] values = parameterMap.get(name);
		values = values == null ? new String[1] : Arrays.copyOf(values, values.length + 1);
		values[values.length - 1] = value;
		parameterMap.put(name, values);
	}

	private String getName(String line, int nameIndex) {
		// For `form-data; name="f"; filename="a.txt"` this yields "f". No quote after the name key
		// gives null.
		int startIndex = line.indexOf('"', nameIndex) + 1;
		if( startIndex <= 0 ) {
			return null;
		}
		int endIndex = line.indexOf('"', startIndex);
		return line.substring(startIndex, endIndex);
	}

	private void writeFile(InputStream is, File file) throws IOException {
		// Assumes exactly one header line (Content-Type) follows Content-Disposition in a file
		// part.
		readLine(is); // Content-Type of the file
		readLine(is); // blank line after the headers
		OutputStream os 
		= new BufferedOutputStream(new FileOutputStream(file));
		try {
			writeFile(is, os);
		} finally {
			os.close();
		}
	}

	private void writeFile(InputStream is, OutputStream os) 
	throws IOException {
		byte[] line;
		// CR-LF is written only between lines, so the CR-LF before the boundary is not stored in
		// the file.
		boolean writeCRLF = false;
		do {
			line = readLine(is);
			if( isBoundary(line) ) {
				return;
			}
			if( writeCRLF ) {
				os.write(CRLF);
			}
			os.write(line);
			writeCRLF = true;
		} while(!eof);
	}

	private String readLine
	(InputStream is, String encoding) throws IOException {
		byte[] bytes = readLine(is);
		// A boundary line comes back as null so that callers stop collecting.
		if( isBoundary(bytes) ) {
			return null;
		}
		return new String(bytes, encoding);
	}

	/**
	 * A prefix test, so the closing "--xyz--" also matches.
	 */
	private boolean isBoundary(byte[] line) {
		if( line.length < boundary.length ) {
			return false;
		}
		for(int i = 0; i < boundary.length; i ++) {
			if( line[i] != boundary[i] ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads bytes up to the next CR-LF, which is not included in the result.
	 * A CR-LF split across two buffer reads is handled by checkLF.
	 */
	private byte[] readLine(InputStream is) throws IOException {
		byte[] temp = new byte[0];
		boolean checkLF = false;
		while(true) {
			// Refills the buffer. A read of 0 retries, and -1 sets eof and returns what was
			// collected. If the last buffer ended in CR and this one starts with LF, the CR
			// already copied into temp is dropped and the LF is skipped.
			if( buffPosition == buffLength ) {
				buffLength = is.read(buff);
				buffPosition = 0;
				if( buffLength == 0 ) {
					Thread.yield();
					continue;
				} else if( buffLength < 0 ) {
					eof = true;
					return temp;
				} else if( checkLF && buff[0] == LF ) {
					byte[] newBytes = new byte[temp.length - 1];
					System.arraycopy(temp, 0, newBytes, 0, newBytes.length);
					buffPosition = 1;
					return newBytes;
				}
			}
			checkLF = false;
			// A CR that is not followed by LF stays in the data.
			for(int i = buffPosition; i < buffLength; i ++) {
				if( buff[i] == CR ) {
					if( i + 1 == buffLength ) {
						checkLF = true;
						break;
					} else if( buff[i + 1] == LF ) {
						byte[] newBytes 
						= concat(temp, buff, i - buffPosition);
						buffPosition = i + 2;
						return newBytes;
					}
				}
			}

			temp = concat(temp, buff, buffLength - buffPosition);
			buffPosition = buffLength;
		}
	}

	/**
	 * Copies from buff starting at the buffPosition field, not at 0, so callers update
	 * buffPosition only after concatenating.
	 */
	private byte[] concat(byte[] oldBytes, byte[] newBytes, int length) {
		int oldBytesLength = 0;
		if( oldBytes != null ) {
			oldBytesLength = oldBytes.length;
		}
		byte[] b = new byte[oldBytesLength + length];
		if( oldBytesLength > 0 ) {
			System.arraycopy(oldBytes, 0, b, 0, oldBytesLength);
		}
		if( length > 0 ) {
			System.arraycopy(newBytes, buffPosition, b, oldBytesLength, length);
		}

		return b;
	}

	protected File getFile(ServiceInfo serviceInfo) throws IOException {
		File dir = getDirectory(serviceInfo);
		return File.createTempFile(getTempFilePrefix(), null, dir);
	}

	protected String getTempFilePrefix() {
		return "nga-servlet-dsp-upload";
	}

	protected File getDirectory(ServiceInfo serviceInfo) {
		// The directory is created if it does not exist.
		String dir = serviceInfo.getServlet().getInitParameter(UPLOAD_DIR);
		if( dir != null ) {
			File f = new File(dir);
			if( ! f.exists() ) {
				f.mkdirs();
			}
			return f;
		}
		return null;
	}
}
