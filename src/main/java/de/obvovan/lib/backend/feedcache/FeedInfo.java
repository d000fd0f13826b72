/*
 * Timing data for one cached feed: int expiry and last-modified values, scaled on read, plus the
 * stored request date text, which getRequestDate can reformat.
 */
package de.obvovan.lib.backend.feedcache;

import de.obvovan.lib.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedInfo
{
  protected int expires;
  protected int lastModified;
  protected String requestDate;
  protected String url;

  public FeedInfo(String url, int expires, int lastModified, String requestDate)
  {
    this.url = url;
    this.expires = expires;
    this.lastModified = lastModified;
    this.requestDate = requestDate;
  }

  /**
   * Parses requestDate in the yyyy-MM-dd HH:mm:ss form the cache writes, then formats it with
   * pString, or with HH:mm, dd.MM.yyyy when pString is null. If parsing or the pattern fails, it
   * logs a warning and returns the stored text unchanged.
   */
  public String getRequestDate(String pString)
  {
    String str;
    try
    {
      str = pString;
      if (pString == null)
        str = "HH:mm, dd.MM.yyyy";
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      Date date = formatter.parse(this.requestDate);
      formatter.applyPattern(str);
      str = formatter.format(date);
      return str;
    }
    catch (Exception e)
    {
    }
    Logger.warn("RequestDate could not be parsed with given format. Default format yyyy-mm-dd HH:mm:ss is used instead");
    return this.requestDate;
  }

  public long getExpires()
  {
    // The long literal makes the multiplication 64-bit, so 3,000,000 becomes 3,000,000,000 instead
    // of overflowing int.
    return this.expires * 1000L;
  }

  public long getLastModified()
  {
    return 1000L * this.lastModified;
  }

  /**
   * Returns the url field, which FeedCache.loadFeed fills with the etag column.
   */
  public String getEtag()
  {
    return this.url;
  }
}
