/*
 * Mutable holder for one backend request outcome: the requested and response URLs, the body as a
 * string or stream, caching headers, status codes and an optional BackendError. Callers fill it
 * through setters and read it through getters, with no validation in between.
 */
package de.obvovan.lib.backend;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class BackendResult
{
  private String url;
  private String redirectUrl;
  private String content;
  private String etag;
  private long lastModified;
  /**
   * Starts at -1 so a result whose response code was never set can be told apart from any real
   * HTTP code; httpStatus is a separate field and starts at 0.
   */
  private int responseCode = -1;
  private Map<String, List<String>> headers;
  private BackendError error;
  private long timestamp;
  private String contentType;
  private int contentLength;
  private long expiryTime;
  /**
   * Stored exactly as given; this class neither reads from nor closes the stream.
   */
  private InputStream stream;
  private int httpStatus;

  public String getUrl()
  {
    return this.url;
  }

  /**
   * The server date is kept in the timestamp field, and getServerDate returns the same value.
   */
  public void setServerDate(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public int getHttpStatus()
  {
    return this.httpStatus;
  }

  public BackendError getError()
  {
    return this.error;
  }

  public String getResponseUrl()
  {
    return this.redirectUrl;
  }

  public int getContentLength()
  {
    return this.contentLength;
  }

  public Map<String, List<String>> getHeaders()
  {
    return this.headers;
  }

  public long getServerDate()
  {
    return this.timestamp;
  }

  public String getContentType()
  {
    return this.contentType;
  }

  public long getExpires()
  {
    return this.expiryTime;
  }

  public int getResponseCode()
  {
    return this.responseCode;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public void setResponseCode(int responseCode)
  {
    this.responseCode = responseCode;
  }

  /**
   * Stores into redirectUrl, which getResponseUrl returns; it is kept apart from the requested
   * url.
   */
  public void setResponseUrl(String redirectUrl)
  {
    this.redirectUrl = redirectUrl;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  public void setContentLength(int contentLength)
  {
    this.contentLength = contentLength;
  }

  public void setEtag(String value)
  {
    this.etag = value;
  }

  public InputStream getStream()
  {
    return this.stream;
  }

  public void setExpires(long expiryTime)
  {
    this.expiryTime = expiryTime;
  }

  public void setHttpStatus(int httpStatus)
  {
    this.httpStatus = httpStatus;
  }

  public void setError(BackendError error)
  {
    this.error = error;
  }

  public void setStream(InputStream stream)
  {
    this.stream = stream;
  }

  public void setHeaders(Map<String, List<String>> headers)
  {
    this.headers = headers;
  }

  public String getContent()
  {
    return this.content;
  }

  public void setContent(String content)
  {
    this.content = content;
  }

  public String getEtag()
  {
    return this.etag;
  }

  public long getLastModified()
  {
    return this.lastModified;
  }

  public void setLastModified(long lastModified)
  {
    this.lastModified = lastModified;
  }
}
