package com.velrivik.lidot.app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/** Android's Process as Robolectric has it, but killing this process ends the test instead of going on to exit the JVM. */
@Implements(android.os.Process.class)
public class KilledProcess extends ShadowProcess {
    public static class Killed extends RuntimeException {
    }

    @Implementation
    protected static void killProcess(int pid) {
        throw new Killed();
    }
}
