/*
 * ResponseBase whose success flag is set false at construction.
 */
package de.obvovan.lib.backend.response;

public class FailedResponse extends ResponseBase
{
  public FailedResponse()
  {
    setRequestSuccess(false);
  }
}
