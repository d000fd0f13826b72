/*
 * Injects VideoPlayerFragment's fields for Dagger. create wraps two providers, and injectMembers
 * calls get() on each provider once per injection. sessionRepositoryProvider supplies the
 * DownloadStore assigned to downloadManager, and channelRepositoryProvider supplies the
 * DownloadFileStore assigned to downloadHelper. A null target fails before either provider is
 * touched.
 */
package ch.sunrise.sunrisetv.playback;

import ch.sunrise.sunrisetv.storage.contract.DownloadStore;
import ch.sunrise.sunrisetv.download.storage.DownloadFileStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaybackMembersInjector implements MembersInjector<VideoPlayerFragment> {

    private final Provider<DownloadStore> sessionRepositoryProvider;
    private final Provider<DownloadFileStore> channelRepositoryProvider;

    public PlaybackMembersInjector(Provider<DownloadStore> sessionRepositoryProvider, Provider<DownloadFileStore> channelRepositoryProvider) {
        this.sessionRepositoryProvider = sessionRepositoryProvider;
        this.channelRepositoryProvider = channelRepositoryProvider;
    }

    public static MembersInjector<VideoPlayerFragment> create(Provider<DownloadStore> sessionRepositoryProvider, Provider<DownloadFileStore> channelRepositoryProvider) {
        return new PlaybackMembersInjector(sessionRepositoryProvider, channelRepositoryProvider);
    }

    @Override
    public void injectMembers(VideoPlayerFragment instance) {
        // A null fragment throws NullPointerException with an explicit message instead of failing
        // on the first field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.downloadManager = sessionRepositoryProvider.get();
            instance.downloadHelper = channelRepositoryProvider.get();
        }
    }

}
