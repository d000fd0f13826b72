/*
 * Base for responses that carry one body object, whose concrete type the subclasses fix, plus
 * header fields that stay null until setHeaders is called. It does not extend ResponseBase.
 */
package de.obvovan.lib.backend.response;

import de.obvovan.lib.backend.CellularBackend;

import java.util.List;
import java.util.Map;

public abstract class PayloadResponse
{
  private Map<String, List<String>> headers;
  private Object payload;

  public PayloadResponse(CellularBackend.ResultFormat resultFormat, Object payload)
  {
    this.payload = payload;
  }

  public Object getPayload()
  {
    return this.payload;
  }

  public Map<String, List<String>> getHeaders()
  {
    return this.headers;
  }

  public void setHeaders(Map<String, List<String>> headers)
  {
    this.headers = headers;
  }
}
