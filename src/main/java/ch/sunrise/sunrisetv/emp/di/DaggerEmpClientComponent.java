/*
 * Dagger-style component that hands out one EMPClient per component instance. The Builder must be
 * given an EmpClientModule before build(). The constructor wraps the module's factory in
 * DoubleCheck, so the first getEmpClient call creates the client and later calls return that same
 * instance.
 */
package ch.sunrise.sunrisetv.emp.di;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.agama.emp.client.EMPClient;

public final class DaggerEmpClientComponent
    implements EmpClientComponent {
  private Provider<EMPClient> emp;

  private void initialize(final Builder builder) {
    this.emp =
        DoubleCheck.provider(EmpClientFactory.create(builder.module));
      }

  public static Builder builder() {
    return new Builder();
  }

  private DaggerEmpClientComponent(Builder builder) {

    initialize(builder);
  }

  @Override
  public EMPClient getEmpClient() {
    return emp.get();
  }

  public static final class Builder {
    private EmpClientModule module;

    private Builder() {}

    public EmpClientComponent build() {
      // Failing here stops a component from being built with no module.
      if (module == null) {
        throw new IllegalStateException(EmpClientModule.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerEmpClientComponent(this);
    }

    public Builder setEmpClientModule(EmpClientModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
