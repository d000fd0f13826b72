/*
 * PayloadResponse whose payload is a JSONObject, which getPayload returns typed as Object.
 */
package de.obvovan.lib.backend.response;

import de.obvovan.lib.backend.CellularBackend;

import org.json.JSONObject;

public class JsonResponse extends PayloadResponse
{
  public JsonResponse(CellularBackend.ResultFormat resultFormat, JSONObject json)
  {
    super(resultFormat, json);
  }
}
