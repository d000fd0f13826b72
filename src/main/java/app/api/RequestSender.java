package app.api;

import b.h.a.a.a_2;
import b.h.a.a.c_2;
import b.h.a.a.k_2;

public class RequestSender 
{
	private static a_2 client = new a_2();
	
	public static void sendRequest(String url, k_2 params, c_2 responseHandler)
	{
		client.a(60000);
		client.a(url, params, responseHandler);
	}
	
	
}
