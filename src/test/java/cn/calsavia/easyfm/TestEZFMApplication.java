package cn.calsavia.easyfm;

/**
 * The application under Robolectric (found by name). Retrofit delivers enqueued calls' callbacks
 * on the main thread only when it sees an Android VM ("Dalvik"); Robolectric runs on a plain JVM,
 * so Retrofit's platform is settled here, as on a device, before any test makes a call.
 */
public class TestEZFMApplication extends EZFMApplication {
    static {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestEZFMApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }
}
