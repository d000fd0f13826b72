/*
 * A feed row read back from the cache: the FeedInfo timing fields plus the stored content, its
 * length and the fcache row id, which FeedCache uses to update that row.
 */
package de.obvovan.lib.backend.feedcache;

public class CachedFeed extends FeedInfo
{
  private String content;
  private int contentLength;
  private int id;

  public CachedFeed(String content, String url, int expires, int lastModified, String requestDate, int contentLength, int id)
  {
    super(url, expires, lastModified, requestDate);
    this.content = content;
    this.contentLength = contentLength;
    this.id = id;
  }

  public String getContent()
  {
    return this.content;
  }

  public int getContentLength()
  {
    return this.contentLength;
  }

  public int getId()
  {
    return this.id;
  }
}
