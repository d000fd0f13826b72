/*
 * Adapts PlaybackRightCheck's country check to the repository contract. The check runs only when
 * the Observable is subscribed, and its result is wrapped as a successful Retrofit response.
 */
package ch.sunrise.sunrisetv.network.country;

import android.content.Context;

import ch.sunrise.sunrisetv.model.CountryCheck;
import ch.sunrise.sunrisetv.rights.PlaybackRightCheck;

import java.util.concurrent.Callable;

import rx.Observable;

import retrofit2.Response;

public class CountryCheckRepositoryImpl implements CountryCheckRepository {

    private final Context context;

    public CountryCheckRepositoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response<CountryCheck>> fetchCountryCheck() {
        return Observable.fromCallable((Callable<Response<CountryCheck>>) () -> {
            // The callback passed in ignores its result; the value used is the one
            // requestCountryCheck returns. The check runs on the subscribing thread, and any
            // exception it throws reaches subscribers as onError.
            CountryCheck countryCheck = new PlaybackRightCheck(context, result -> {}).requestCountryCheck();
            return Response.success(countryCheck);
        });
    }
}
