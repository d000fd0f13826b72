/*
 * Supplies the EMPClient by passing the stored Android Context to EmpClientConfig.createClient;
 * EmpClientFactory calls provideEmpClient.
 */
package ch.sunrise.sunrisetv.emp.di;

import android.content.Context;

import ch.sunrise.sunrisetv.playback.EmpClientConfig;

import tv.agama.emp.client.EMPClient;

public class EmpClientModule {

    private final Context context;

    public EmpClientModule(Context context) {
        this.context = context;
    }

    EMPClient provideEmpClient() {
        return EmpClientConfig.createClient(context);
    }
}
