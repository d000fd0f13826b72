/*
 * Pairs an ErrorType category with a message; both are set only in the constructor and the getters
 * return them unchanged.
 */
package de.obvovan.lib.backend;

public class BackendError
{
  public static enum ErrorType
  {  
    NONE, 
    WRONG_URL,
    WLAN_NOT_AUTHORIZED,
	TIMEOUT,
	INVALID_DATA,
	INVALID_CALL,
	NO_CONNECTION,
	EMPTY_DATA,
	UNKNOWN
  }
	
  private ErrorType errorType;
  private String message;
	
  public BackendError(ErrorType errorType, String message)
  {
    this.errorType = errorType;
    this.message = message;
  }
	
  public String getMessage()
  {
    return this.message;
  }
	
  public ErrorType getErrorType()
  {
    return this.errorType;
  }
}
