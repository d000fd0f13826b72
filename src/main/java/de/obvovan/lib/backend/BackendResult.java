package de.obvovan.lib.backend;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class BackendResult
{
  private String url;
  private String redirectUrl;
  private int responseCode = -1;
  private Map<String, List<String>> headers;
  private BackendError error;
  private long timestamp;
  private String contentType;
  private long contentLength;
  private long expiryTime;
  private InputStream stream;
  private int httpStatus;

  public String getUrl()
  {
    return this.url;
  }

  public void setTimestamp(long timestamp)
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

  public String getRedirectUrl()
  {
    return this.redirectUrl;
  }

  public long getContentLength()
  {
    return this.contentLength;
  }

  public Map<String, List<String>> getHeaders()
  {
    return this.headers;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public String getContentType()
  {
    return this.contentType;
  }

  public long getExpiryTime()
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

  public void setRedirectUrl(String redirectUrl)
  {
    this.redirectUrl = redirectUrl;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  public void setContentLength(long contentLength)
  {
    this.contentLength = contentLength;
  }

  // Accepts the value without storing it.
  public void setIgnored(String value)
  {
  }

  public InputStream getStream()
  {
    return this.stream;
  }

  public void setExpiryTime(long expiryTime)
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
}
