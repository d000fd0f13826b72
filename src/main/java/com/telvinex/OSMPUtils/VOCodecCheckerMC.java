/*
 * Decides whether a video or audio track, given as a MIME type plus an optional Parcel-encoded
 * format, can be decoded on this device. Each public entry point parses the Parcel into a
 * VOVFormat or VOAFormat and passes it to the matching private supportsFormat overload. That
 * overload rejects MIME types of the wrong kind, accepts the unknown placeholder types outright,
 * looks up decoder info, builds a default format when none was parsed, and then tests what the API
 * level allows.
 */
package com.telvinex.OSMPUtils;

import android.os.Build;
import android.os.Parcel;

public class VOCodecCheckerMC 
{
	private static final String TAG = "@@@VOCodecCheckerMC";
	
	public VOCodecCheckerMC()
	{
		if(voLog.enablePrintLog())
			voLog.i(TAG, "Construct!");
	}
	
	/**
	 * The format argument must be a Parcel or null; parsing recycles it, so the caller must not
	 * use it afterwards.
	 */
	public boolean supportCodecV(String mimeType, Object format) throws voMediaCodecUtil.DecoderQueryException 
	{
		voLog.i(TAG, "supportCodecV!" + mimeType);
		
		VOVFormat vFormat = VOVFormat.parse((Parcel)format);
		if(vFormat != null)
			voLog.i(TAG, "VOVFormat:" + vFormat.codec + vFormat.frameRate);
		
		return supportsFormat(mimeType, vFormat);
	}
	
	public boolean supportCodecA(String mimeType, Object format) throws voMediaCodecUtil.DecoderQueryException
	{
		voLog.i(TAG, "supportCodecA!" + mimeType);
		
		VOAFormat aFormat = VOAFormat.parse((Parcel)format);
		if(aFormat != null)
			voLog.i(TAG, "VOAFormat:" + aFormat.codec + aFormat.channelCount);

		return supportsFormat(mimeType, aFormat);
	}
	
	/**
	 * Size and rate are tested only when both width and height are positive, so a default format
	 * built from the MIME type checks the codec string alone.
	 */
	private boolean supportsFormat(String mimeType, VOVFormat vFormat) throws voMediaCodecUtil.DecoderQueryException 
	{
		boolean isVieo = voMimeTypes.isVideo(mimeType);
		
		if(!isVieo)	
			return false;
		
		if(mimeType.equals("video/x-unknown")) //very special for unsupport tracks
			return true;

		voMediaCodecInfo cInfo = voMediaCodecUtil.getDecoderInfo(mimeType, false);
		if(cInfo == null)
		{
			voLog.i(TAG, "could not find valid codec info, return false.");
			return false;
		}
		    
		if(vFormat == null)
		{
			voLog.i(TAG, "new a format by mimeType to check codec.");
			vFormat = new VOVFormat(voMimeTypes.getDefaultCodecFromMimeType(mimeType), 0, 0, 0.0);
		}
		
		if(vFormat == null)
			return false;
		
		boolean isSupport = cInfo.isCodecSupported(vFormat.codec);
		
		if(isSupport && vFormat.width > 0 && vFormat.height > 0)
		{
		    // From API 21 the decoder info checks size and frame rate together; earlier releases
		    // only compare the pixel count, e.g. 1920x1080 gives 2073600, against the largest
		    // decodable H.264 frame.
		    if(android.os.Build.VERSION.SDK_INT >= 21)
		    {
		        isSupport = cInfo.isVideoSizeAndRateSupportedV21(vFormat.width, vFormat.height, vFormat.frameRate);                    	            
		    }
		    else
		    {
		    	    isSupport = ((vFormat.width * vFormat.height) <= voMediaCodecUtil.maxH264DecodableFrameSize());
		        if(!isSupport)
		        	voLog.d(TAG, "FalseCheck [legacyFrameSize, " + vFormat.width + "x" + vFormat.height + "] [" + android.os.Build.DEVICE + ", " + android.os.Build.MODEL + ", " + android.os.Build.MANUFACTURER + ", " + android.os.Build.VERSION.SDK_INT + "]");
		    }
		}
		
		voLog.i(TAG, "check " + mimeType + " with " + vFormat.codec + ", get result " + isSupport);
		
        return isSupport;
	}
	
    /**
     * Below API 21 no audio property is checked, so the result is true whenever decoder info
     * exists.
     */
    private boolean supportsFormat(String mimeType, VOAFormat aFormat) throws voMediaCodecUtil.DecoderQueryException
    {
        boolean isAudio = voMimeTypes.isAudio(mimeType);
        
        if (!isAudio)   
            return false;
        
        if(mimeType.equals("audio/x-unknown")) //very special for unsupport tracks
			return true;
        
        // The rewritten name is also used for the default codec and the log line.
        if(mimeType.equals("audio/mp4a"))
        	mimeType = "audio/mp4a-latm";

        voMediaCodecInfo cInfo = voMediaCodecUtil.getDecoderInfo(mimeType, false);
        if(cInfo == null)
        {
            voLog.i(TAG, "could not find valid codec info, return false.");
            return false;
        }
            
        if(aFormat == null)
        {
        	voLog.i(TAG, "new a format by mimeType to check codec.");
            aFormat = new VOAFormat(voMimeTypes.getDefaultCodecFromMimeType(mimeType), 0, 0);
        }
        
        if(aFormat == null)
            return false;
        
        boolean isSupport = true;
        
        if(android.os.Build.VERSION.SDK_INT >= 21)
        {
        	// A zero sample rate or channel count means unknown and skips that test; for 48000 Hz
        	// with 0 channels only the rate is checked.
        	if(aFormat.sampleRate == 0 || cInfo.isAudioSampleRateSupportedV21(aFormat.sampleRate))
        	{
        		if(aFormat.channelCount == 0 || cInfo.isAudioChannelCountSupportedV21(aFormat.channelCount))
        			isSupport = true;
        		else
        			isSupport = false;
        	}
        	else
        		isSupport = false;
        }
        
        voLog.i(TAG, "check " + mimeType + " with " + aFormat.codec + " " + aFormat.sampleRate + " " + aFormat.channelCount + ", get result " + isSupport);
        
        return isSupport;
    }
}
