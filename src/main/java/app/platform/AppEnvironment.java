/*
 * Holds the application context and uses it for package lookups, a caller instant-app check,
 * building a dependency component from scoped providers, starting a one-thread background
 * initializer, and creating a database open helper. Every method reads the single context field.
 * The lookups dereference it directly, and buildComponent rejects a null value. The no-argument
 * constructor leaves it null. DatabaseProvider creates the shared instance from the application
 * context.
 */
package app.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.text.TextUtils;

import androidx.work.impl.constraints.trackers.h;

import c4.ConstantFactory;
import c4.ProviderBundle;
import c4.RuntimeComponent;

import com.google.android.gms.measurement.internal.b0_2;
import com.google.android.gms.measurement.internal.g1_2;

import di.scope.InstanceProvider;
import di.scope.ScopedProvider;

import h5.IndexedFactory;

import app.core.DispatchWrapper;

import jb.DrawableUtils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import l3.ChartSelectionSync;

import n.DependencyGroup;

import r1.DialogDismissListener;
import r1.NamedThreadFactory;

import ra.Provider;

import s3.RouteActionListener;

public final class AppEnvironment implements y2.OpenHelperFactory, DialogDismissListener {
    /**
     * Set only by the two-argument constructor; null after the no-argument one.
     */
    public Context context;

    public AppEnvironment(Context appContext, boolean externalAuthEnabled) {
        this.context = appContext;
    }

    @Override
    public void initialize(DrawableUtils utils) {
        // The pool has zero core threads and at most one thread, and allowCoreThreadTimeOut lets
        // that thread end after 15 idle seconds. The initializer therefore runs on one named
        // background thread that is released once idle.
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        poolExecutor.allowCoreThreadTimeOut(true);
        // The task receives this object, the utils and the pool itself.
        poolExecutor.execute(new androidx.fragment.app.e_2(this, utils, poolExecutor, 1));
    }

    public RuntimeComponent buildComponent() {
        Context context = this.context;
        // A missing context raises IllegalStateException with the Context class name in the
        // message.
        if(context != null) {
            // Wire the scoped providers of the component.
            RuntimeComponent component = new RuntimeComponent();
            component.defaultProvider = ScopedProvider.of(ConstantFactory.INSTANCE);
            InstanceProvider instanceProvider = new InstanceProvider(context);
            component.contextProvider = instanceProvider;
            ChartSelectionSync selectionSync = new ChartSelectionSync(instanceProvider, 11);
            Provider derived = ScopedProvider.of(new t1.ActionRunnable(14, instanceProvider, selectionSync));
            component.derivedProvider = derived;
            // This reads back the field assigned just above. The component's fields must be
            // assigned before they are read here and below, or null would be passed to the later
            // factories.
            Provider provider2 = component.derivedProvider;
            component.dispatchWrapper = new DispatchWrapper(instanceProvider, 18);
            DispatchWrapper wrapper = component.dispatchWrapper;
            Provider routeProvider = ScopedProvider.of(new RouteActionListener(instanceProvider, 17));
            Provider wrappedProvider = ScopedProvider.of(new t1.ActionRunnable(23, wrapper, routeProvider));
            component.wrappedProvider = wrappedProvider;
            b0_2 dependency = new b0_2(26);
            IndexedFactory indexedFactory = new IndexedFactory(instanceProvider, wrappedProvider, dependency, 23);
            Provider defaults = component.defaultProvider;
            // The same wrappedProvider instance is passed in several positions of the bundle, the
            // group and the trackers, so all of them share it.
            ProviderBundle bundle = new ProviderBundle(defaults, provider2, indexedFactory, wrappedProvider, wrappedProvider, 3);
            DependencyGroup group = new DependencyGroup(instanceProvider, provider2, component.wrappedProvider, indexedFactory, defaults, component.wrappedProvider, component.wrappedProvider);
            h trackers = new h(defaults, component.wrappedProvider, indexedFactory, component.wrappedProvider, 10);
            // Each call builds a fresh component with fresh providers; nothing is cached between
            // calls.
            component.rootProvider = ScopedProvider.of(new IndexedFactory(bundle, group, trackers, 6));
            return component;
        } else {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
    }

    /**
     * Flags go to the package manager unchanged; an unknown package name throws
     * NameNotFoundException.
     */
    public ApplicationInfo getAppInfo(int flags, String component) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(component, flags);
    }

    public PackageInfo getPackageInfo2(int flags, String external) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(external, flags);
    }

    /**
     * When the binder caller is this process, ClassNames.isInstantApp answers for our own context.
     * Otherwise, where the platform supports instant apps, the caller's uid is mapped to a package
     * name and the package manager is asked. A null name or no support yields false.
     */
    public boolean isCallerInstantApp() {
        Context context = this.context;
        if(Binder.getCallingUid() == android.os.Process.myUid()) {
            return ClassNames.isInstantApp(context);
        }
        if(y4.PlatformVersion.supportsInstantApps()) {
            String callerName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if(callerName != null) {
                return context.getPackageManager().isInstantApp(callerName);
            }
        }
        return false;
    }

    /**
     * Reads the name from config.b and the callback from config.d, then checks the callback, the
     * context and a non-empty name in that order, each failure throwing IllegalArgumentException.
     * It rebuilds a config with the boolean true and hands that config's fields to
     * DatabaseOpenHelper.
     */
    @Override
    public y2.OpenHelper createOpenHelper(g1_2 config) {
        Context context = this.context;
        String str = (String)config.b;
        r4.DatabaseCallback cb = (r4.DatabaseCallback)config.d;
        if(cb == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        }
        if(context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        if(TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
        }
        g1_2 config2 = new g1_2(context, str, cb, true);
        return new z2.DatabaseOpenHelper((Context)config2.c, (String)config2.b, (r4.DatabaseCallback)config2.d, config2.a);
    }

    /**
     * Leaves context null, so buildComponent throws and the package methods fail on dereference.
     */
    public AppEnvironment() {
    }
}
