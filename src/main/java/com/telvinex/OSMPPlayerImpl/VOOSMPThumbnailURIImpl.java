/*
 * Holds a thumbnail URI with its timestamp, duration and display rectangle, either left empty or
 * read from a Parcel.
 */
package com.telvinex.OSMPPlayerImpl;

import android.graphics.Rect;
import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPThumbnailURI;

class VOOSMPThumbnailURIImpl implements VOOSMPThumbnailURI {
	private String m_URI;
	private long m_timestamp;
	private int m_duration;
	private Rect m_rect;

	public VOOSMPThumbnailURIImpl() {
		m_URI = null;
		m_timestamp = 0;
		m_duration = 0;
		m_rect = new Rect();
	}

	@Override
	public int getDuration() {
		return m_duration;
	}

	@Override
	public Rect getRect() {
		return m_rect;
	}

	@Override
	public long getTimestamp() {
		return m_timestamp;
	}

	@Override
	public String getURI() {
		return m_URI;
	}

	public VOOSMPThumbnailURIImpl(Parcel parcel)
	{
		m_URI = null;
		m_timestamp = 0;
		m_duration = 0;
		m_rect = new Rect();
		// A null parcel leaves the defaults: a null URI, zeros and an empty Rect.
		if (parcel == null)
			return;
		// Reading starts at position 0 in a fixed order: the URI string, a long timestamp, an int
		// duration, then four ints.
		parcel.setDataPosition(0);

		m_URI = parcel.readString();

		m_timestamp = parcel.readLong();
		m_duration = parcel.readInt();

		int x = parcel.readInt();
		int y = parcel.readInt();
		int w = parcel.readInt();
		int h = parcel.readInt();

		// The parcel stores position and size while Rect takes right and bottom edges, so x=10,
		// y=20, w=100, h=50 gives Rect(10, 20, 110, 70).
		m_rect = new Rect(x, y, x+w, y+h);
	}
}
