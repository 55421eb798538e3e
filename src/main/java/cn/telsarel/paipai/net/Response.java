/*
 * Holds what HttpRequester read from a reply: the status code, content length, a set of header
 * values and the body stream. A header field stays null when the reply lacks that header.
 */
package cn.telsarel.paipai.net;

import java.io.InputStream;

public class Response {
	private Integer responseCode;
	/**
	 * HttpRequester ends with the value parsed from the Content-Length header, or 0 when that
	 * header is missing.
	 */
	private long contentLength;
	private String location;
	private String charset;
	private String transferEncoding;
	private String lastModified;
	private String byteRanges;
	private String cacheControl;
	private String connection;
	private String contentEncoding;
	private String server;
	private String contentRange;
	private String contentDisposition;
	/**
	 * The body stream comes from the connection and is closed by the requester's close, so it must
	 * be read before then.
	 */
	private InputStream inputStream;
	private boolean closed;

	public Response() {
		// -1 marks a status not yet read; HttpRequester replaces it with the real code.
		responseCode = new Integer(-1);
		closed = false;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setResponseCode(Integer responseCode) {
		this.responseCode = responseCode;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Integer getResponseCode() {
		return this.responseCode;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setTransferEncoding(String transferEncoding) {
		this.transferEncoding = transferEncoding;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setCacheControl(String cacheControl) {
		this.cacheControl = cacheControl;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public void setByteRanges(String byteRanges) {
		this.byteRanges = byteRanges;
	}

	public void setConnection(String connection) {
		this.connection = connection;
	}

	public void setContentRange(String contentRange) {
		this.contentRange = contentRange;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}
}
