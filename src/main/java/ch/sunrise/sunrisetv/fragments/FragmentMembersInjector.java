/*
 * A Dagger MembersInjector that fills two fields of a RecordingGroupDetailFragment from providers
 * each time injectMembers is called; create is a static factory for it.
 */
package ch.sunrise.sunrisetv.fragments;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentMembersInjector implements MembersInjector<RecordingGroupDetailFragment> {
  private final Provider<NetStreamIdentityBrokerRepository> genericsProviderA;

  private final Provider<Prefs> settingsProvider;

  public FragmentMembersInjector(Provider<NetStreamIdentityBrokerRepository> genericsProviderA,
      Provider<Prefs> settingsProvider) {
    this.genericsProviderA = genericsProviderA;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<RecordingGroupDetailFragment> create(
      Provider<NetStreamIdentityBrokerRepository> genericsProviderA,
      Provider<Prefs> settingsProvider) {
    return new FragmentMembersInjector(genericsProviderA, settingsProvider);}

  @Override
  public void injectMembers(RecordingGroupDetailFragment instance) {
    if (instance == null) {
      // A null target is refused with an explicit exception rather than a failure on the first
      // field write.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again; whether that returns a new object depends on the
    // provider's binding.
    instance.recordingRepository = genericsProviderA.get();
    // The Prefs provider supplies the pvrRequestBuilder field.
    instance.pvrRequestBuilder = settingsProvider.get();
  }
}
