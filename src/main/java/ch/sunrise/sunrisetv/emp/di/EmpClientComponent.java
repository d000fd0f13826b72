/*
 * Contract that DaggerEmpClientComponent implements to expose its EMPClient.
 */
package ch.sunrise.sunrisetv.emp.di;

import tv.agama.emp.client.EMPClient;

public interface EmpClientComponent {

    EMPClient getEmpClient();
}
