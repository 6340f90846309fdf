/*
 * Streams a multipart/form-data request body over an HttpURLConnection and leaves reading the
 * reply to a subclass. The constructor sets the boundary header and opens the output stream, so it
 * must run before anything is written. Callers then add fields and files in any order and call
 * finish once, which writes the closing boundary and closes the writer before getReponse runs.
 * Text headers go through a shared writer while file bytes go straight to the underlying stream,
 * so the writer is flushed before each switch.
 */
package com.selnenia.kace.common.network;

import com.selnenia.kace.common.network.rest.MultiFormDataInterface;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.utilities.Utilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.apache.http.auth.AuthenticationException;

public abstract class MultiFormDataUtility implements MultiFormDataInterface
{
	private final String							mBoundaryToken;
	private HttpURLConnection						mHttpConnection;
	private String									mCharset;
	private OutputStream							mOutputStream;
	private OutputStreamWriter						mOutWriter;
	private static final String						LINE_FEED	= "\r\n";

	public MultiFormDataUtility(final HttpURLConnection aHttpConnect, final String aCharset) throws IOException
	{
		this.mCharset = aCharset;
		// creates a unique boundary based on time stamp
		this.mBoundaryToken = "===" + System.currentTimeMillis() + "===";

		this.mHttpConnection = aHttpConnect;
		this.mHttpConnection.setDoOutput(true); // indicates POST method
		this.mHttpConnection.setDoInput(true);
		this.mHttpConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.mBoundaryToken);
		this.mOutputStream = this.mHttpConnection.getOutputStream();
		// The writer wraps the same stream that file bytes are written to, and aCharset serves
		// both as its encoding and in each text part's header.
		this.mOutWriter = new OutputStreamWriter(this.mOutputStream, aCharset);
	}

	/**
	 * @see com.selnenia.kace.common.network.rest.MultiFormDataInterface#addFormField(java.lang.String, java.lang.String)
	 */
	@Override
	public void addFormField(final String aName, final String aValue) throws IOException
	{
		this.mOutWriter.append("--").append(this.mBoundaryToken).append(LINE_FEED);
		this.mOutWriter.append("Content-Disposition: form-data; name=\"").append(aName).append("\"").append(LINE_FEED);
		this.mOutWriter.append("Content-Type: text/plain; charset=").append(this.mCharset).append(LINE_FEED);
		this.mOutWriter.append(LINE_FEED);
		this.mOutWriter.append(aValue).append(LINE_FEED);
		this.mOutWriter.flush();
	}

	/**
	 * @see com.selnenia.kace.common.network.rest.MultiFormDataInterface#addFile(java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void addFile(final String aFieldName, final String aUploadFile, final String aSaveFileName)
			throws IOException
	{
		this.mOutWriter.append("--").append(this.mBoundaryToken).append(LINE_FEED);
		this.mOutWriter.append("Content-Disposition: form-data; name=\"").append(aFieldName).append("\"; filename=\"")
				.append(aSaveFileName).append("\"").append(LINE_FEED);
		// guessContentTypeFromName returns null for an unknown extension, and a Writer appends
		// null as the text "null".
		this.mOutWriter.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(aUploadFile)).append(
				LINE_FEED);
		this.mOutWriter.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		this.mOutWriter.append(LINE_FEED);
		// Flushing here puts the part headers on the stream before the raw file bytes that follow.
		this.mOutWriter.flush();

		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(aUploadFile);
			final byte[] buffer = new byte[4096];
			int byteRead = inputStream.read(buffer);

			// read returns -1 at end of file; each chunk of up to 4096 bytes is written as soon as
			// it is read.
			while (byteRead != -1)
			{
				this.mOutputStream.write(buffer, 0, byteRead);
				byteRead = inputStream.read(buffer);
			}

			inputStream.close();
		}
		finally
		{
			Utilities.safeClose(inputStream);
		}

		// The raw bytes must be flushed before the writer appends the line break that ends this
		// part.
		this.mOutputStream.flush(); // commits data to the output stream
		this.mOutWriter.append(LINE_FEED);
		this.mOutWriter.flush();
	}

	/**
	 * @see com.selnenia.kace.common.network.rest.MultiFormDataInterface#finish()
	 */
	@Override
	public RestResponse finish() throws AuthenticationException, IOException
	{
		// Write the upload completion trailer
		this.mOutWriter.flush();
		// The trailing "--" after the boundary marks the end of the whole body, and closing the
		// writer also closes the underlying stream.
		this.mOutWriter.append("--").append(this.mBoundaryToken).append("--").append(LINE_FEED);
		this.mOutWriter.close();

		return getReponse();
	}

	/**
	 * Called only from finish, after the request body has been closed.
	 */
	public abstract RestResponse getReponse() throws AuthenticationException, IOException;
}
