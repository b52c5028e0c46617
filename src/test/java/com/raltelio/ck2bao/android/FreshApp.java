package com.raltelio.ck2bao.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own. The app keeps the Application and its singletons in static
 * fields (INSTANCE, getInstance()), which a shared sandbox carries from one test into the next.
 */
public class FreshApp extends RobolectricTestRunner
{
	public FreshApp(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(method.getDeclaringClass().getName() + "#" + method.getName()).build();
	}
}
