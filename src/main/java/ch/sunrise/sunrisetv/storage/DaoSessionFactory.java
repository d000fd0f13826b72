/*
 * Dagger factory that produces a DaoSession by passing the injected Context to
 * DatabaseModule.provideDaoSession, and fails with a NullPointerException if the module returns
 * null.
 */
package ch.sunrise.sunrisetv.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import greendao.DaoSession;

public final class DaoSessionFactory implements Factory<DaoSession> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  public DaoSessionFactory(DatabaseModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DaoSession get() {
    // Nothing is cached here, so each get runs the module method again, which opens a fresh helper
    // and session unless an outer scope holds the result.
    return Preconditions.checkNotNull(
        module.provideDaoSession(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DaoSession> create(DatabaseModule module, Provider<Context> contextProvider) {
    return new DaoSessionFactory(module, contextProvider);
  }
}
