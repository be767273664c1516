package com.jaldarix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the stub server outside its sandboxes, so that every test class, whatever its
 * sandbox, talks to the one server that the app's system properties name.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(Backend.class.getName())
                .doNotAcquirePackage("com.jaldarix.stubs")
                .doNotAcquirePackage("org.java_websocket")
                .build();
    }
}
