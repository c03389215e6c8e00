package com.mpaas.android.dev.helper.logging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launcher for MasLogger's main, the typed command: MasLogger reads android.os.Build, which needs
 * Robolectric's Android runtime, so main runs here. The booted host (HostApplication) has pointed
 * the log gateway setting ("mas.log.url") at the gateway stand-in on 127.0.0.1 unless the command
 * set it; main posts 100 records there and prints each answer.
 * Run with: mvn -B test -Dtest=MasLoggerMain
 */
@RunWith(RobolectricTestRunner.class)
public class MasLoggerMain {

    @Test
    public void main() throws Exception {
        // Printed first so the output shows which gateway the 100 records went to.
        System.out.println("Log gateway: " + MasLogger.url());
        MasLogger.main(new String[0]);
        System.out.println();
    }
}
