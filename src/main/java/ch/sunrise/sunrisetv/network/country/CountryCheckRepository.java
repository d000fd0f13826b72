/*
 * Contract for fetching the country check as a Retrofit response inside an Observable.
 */
package ch.sunrise.sunrisetv.network.country;

import ch.sunrise.sunrisetv.model.CountryCheck;

import rx.Observable;

import retrofit2.Response;

public interface CountryCheckRepository {

    Observable<Response<CountryCheck>> fetchCountryCheck();

}
