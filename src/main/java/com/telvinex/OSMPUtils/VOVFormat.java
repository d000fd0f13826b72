/*
 * Holds a video track's codec, size and frame rate, and builds one from a Parcel by reading a
 * codec string, width, height and frame rate in that order from position 0.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class VOVFormat 
{
	public final String codec;
	public final int width;
	public final int height;
	public final double frameRate;
	
	public VOVFormat(String _codec, int _width, int _height, double _frameRate)
	{
		this.codec = _codec;
		this.width = _width;
		this.height = _height;
		this.frameRate = _frameRate;
	}
	
    public static VOVFormat parse(Parcel format)
    {
    	if(format == null)
    		return null;
    	else
    	    format.setDataPosition(0);
    	
    	String tempCodec = format.readString();
    	// For a list "a,b" where only b maps to a video MIME type, b is kept; if none does, the
    	// whole comma-separated string stays the codec.
    	if(tempCodec != null && tempCodec.contains(","))
    	{
    		//we get several codecs, just get the first video codec
    		String[] strArray = tempCodec.split(",");
    		for(String codecStr: strArray)
    		{
    			String mimeType = voMimeTypes.getMediaMimeType(codecStr);
    			if(mimeType != null && voMimeTypes.isVideo(mimeType))
    			{
    				tempCodec = codecStr;
    				break;
    			}
    		}
    	}
    	VOVFormat vFormat = new VOVFormat(tempCodec, format.readInt(), format.readInt(), format.readDouble());
    
        // The Parcel is recycled here, so callers must not touch it after parse returns.
        format.recycle();
    	
    	return vFormat;
    }
}
