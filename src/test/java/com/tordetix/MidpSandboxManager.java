/*
 * Replaces Robolectric's sandbox manager so that each sandbox is built from a copy of the given
 * configuration. In that copy, shouldAcquire also claims the app's javax.microedition classes, and
 * every other argument goes to the parent unchanged.
 */
package com.tordetix;

import javax.inject.Inject;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.plugins.SdkCollection;

/**
 * Robolectric never loads javax.* in its sandbox, so the app's own javax.microedition layer would
 * link to a second android.* (LinkageError). Registered in META-INF/services for every test class,
 * this loads it in the sandbox like the rest of the app; javax.microedition.khronos stays outside.
 */
public class MidpSandboxManager extends SandboxManager {
	@Inject
	public MidpSandboxManager(SandboxBuilder sandboxBuilder, SdkCollection sdkCollection) {
		super(sandboxBuilder, sdkCollection);
	}

	@Override
	public synchronized AndroidSandbox getAndroidSandbox(InstrumentationConfiguration config, Sdk sdk,
			ResourcesMode.Mode resourcesMode, LooperMode.Mode looperMode, SQLiteMode.Mode sqliteMode,
			GraphicsMode.Mode graphicsMode) {
		// The Builder exposes the configuration's lists, which go to the constructor in its order
		// to make an equal copy that differs only in shouldAcquire.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(config);
		return super.getAndroidSandbox(new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
				b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// && binds before ||, so javax.microedition.lcdui.Display is acquired, while a
				// javax.microedition.khronos name falls to the parent's rule.
				return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
						|| super.shouldAcquire(name);
			}
		}, sdk, resourcesMode, looperMode, sqliteMode, graphicsMode);
	}
}
