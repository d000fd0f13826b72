// Stand-in for ExoPlayer 2's ExoMediaCrypto (not served): the crypto object of a DRM session.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
