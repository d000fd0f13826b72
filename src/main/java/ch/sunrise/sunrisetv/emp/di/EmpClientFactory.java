/*
 * Factory that asks EmpClientModule for a new EMPClient on every get(). DaggerEmpClientComponent
 * wraps it in DoubleCheck, so the module is asked only once per component.
 */
package ch.sunrise.sunrisetv.emp.di;

import dagger.internal.Factory;

import tv.agama.emp.client.EMPClient;

public final class EmpClientFactory implements Factory<EMPClient> {
  private final EmpClientModule module;

  public EmpClientFactory(EmpClientModule module) {
    this.module = module;
  }

  @Override
  public EMPClient get() {
    EMPClient provided = module.provideEmpClient();
    // A null client is rejected here instead of being cached.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<EMPClient> create(EmpClientModule module) {
    return new EmpClientFactory(module);
  }
}
