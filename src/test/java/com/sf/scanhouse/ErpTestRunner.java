/*
 * Runs each test class under Robolectric, but leaves the Apache HttpClient and erpstub packages to
 * the ordinary JVM class loader, so their classes and static state are shared by every sandbox in
 * the JVM.
 */
package com.sf.scanhouse;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of every test class: keeps Apache HttpClient (which android-all carries an older part of) and
 * the ERP server stand-in out of the sandbox, so one server serves all tests of the JVM.
 */
public class ErpTestRunner extends RobolectricTestRunner {

	public ErpTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration and only adds the two package prefixes; the
		// trailing dots limit each match to that package and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("erpstub.")
				.build();
	}
}
