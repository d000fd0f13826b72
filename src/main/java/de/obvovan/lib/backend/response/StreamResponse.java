/*
 * PayloadResponse whose payload is an InputStream; a separate JSONObject can be attached with
 * setJson and stays null until then.
 */
package de.obvovan.lib.backend.response;

import de.obvovan.lib.backend.CellularBackend;

import java.io.InputStream;

import org.json.JSONObject;

public class StreamResponse extends PayloadResponse
{
  private JSONObject json;

  public StreamResponse(CellularBackend.ResultFormat resultFormat, InputStream stream)
  {
    super(resultFormat, stream);
  }

  public void setJson(JSONObject json)
  {
    this.json = json;
  }

  public JSONObject getJson()
  {
    return this.json;
  }
}
