/*
 * Shared state for a backend response: a success flag, HTTP status, error code and message,
 * requested and response URLs, headers, content length, request date, an arbitrary object and a
 * cache status. Every field has a plain setter and getter, except the cache status, which
 * setCacheStatus parses from a name.
 */
package de.obvovan.lib.backend.response;

import de.obvovan.lib.backend.BackendError;
import de.obvovan.lib.backend.CacheType;

import java.util.List;
import java.util.Map;

public abstract class ResponseBase
{
  private int mContentLength;
  private BackendError.ErrorType mErrorCode;
  private String mErrorMessage;
  private Map<String, List<String>> mHeaderFields;
  /**
   * Stays 0 until it is set.
   */
  private int mHttpStatus;
  private Object mObjectHolder;
  private String mRequestDate;
  private String mRequestedURL;
  /**
   * Defaults to false; FailedResponse sets it explicitly.
   */
  private boolean mRequestSuccess;
  private String mResponseURL;
  /**
   * Stays CACHE_TYPE_UNSET until setCacheStatus receives a valid name.
   */
  private CacheType mCacheStatus = CacheType.CACHE_TYPE_UNSET;

  public CacheType getCacheStatus()
  {
    return this.mCacheStatus;
  }

  public int getContentLenght()
  {
    return this.mContentLength;
  }

  public BackendError.ErrorType getErrorCode()
  {
    return this.mErrorCode;
  }

  public String getErrorMessage()
  {
    return this.mErrorMessage;
  }

  public Map<String, List<String>> getHeaderFields()
  {
    return this.mHeaderFields;
  }

  public int getHttpStatus()
  {
    return this.mHttpStatus;
  }

  public Object getObjectHolder()
  {
    return this.mObjectHolder;
  }

  public String getRequestDate()
  {
    return this.mRequestDate;
  }

  public String getRequestedURL()
  {
    return this.mRequestedURL;
  }

  public String getResponseURL()
  {
    return this.mResponseURL;
  }

  public boolean isRequestSuccess()
  {
    return this.mRequestSuccess;
  }

  /**
   * CacheType.valueOf accepts only an exact, case-sensitive constant name. A null or unknown name
   * is ignored and the previous status is kept, so a lowercase form of a valid name leaves the
   * status unchanged.
   */
  public void setCacheStatus(String cacheStatus)
  {
    if (cacheStatus != null)
    {
      try
      {
        this.mCacheStatus = CacheType.valueOf(cacheStatus);
      }
      catch (IllegalArgumentException e)
      {
      }
    }
  }

  public void setContentLength(int contentLength)
  {
    this.mContentLength = contentLength;
  }

  public void setErrorCode(BackendError.ErrorType errorCode)
  {
    this.mErrorCode = errorCode;
  }

  public void setErrorMessage(String errorMessage)
  {
    this.mErrorMessage = errorMessage;
  }

  public void setHeaderFields(Map<String, List<String>> headerFields)
  {
    this.mHeaderFields = headerFields;
  }

  public void setHttpStatus(int httpStatus)
  {
    this.mHttpStatus = httpStatus;
  }

  public void setObjectHolder(Object objectHolder)
  {
    this.mObjectHolder = objectHolder;
  }

  public void setRequestDate(String requestDate)
  {
    this.mRequestDate = requestDate;
  }

  public void setRequestSuccess(boolean requestSuccess)
  {
    this.mRequestSuccess = requestSuccess;
  }

  public void setRequestedURL(String requestedURL)
  {
    this.mRequestedURL = requestedURL;
  }

  public void setResponseURL(String responseURL)
  {
    this.mResponseURL = responseURL;
  }
}
