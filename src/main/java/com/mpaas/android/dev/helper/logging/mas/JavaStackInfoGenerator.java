package com.mpaas.android.dev.helper.logging.mas;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

/**
 * Each call instantiates one listed exception via its no-arg constructor and throws it;
 * IllegalCharsetNameException, which has none, gets an empty charset name. The trace is taken from
 * this method's throw site, and no other message is set.
 */
public class JavaStackInfoGenerator  extends AbstractGenerator{


    // Throws a randomly chosen exception and returns its stack trace
    @Override
    public String fieldValue() {
        Random random = new Random();
        String stackInfo = "";
        Class<?>[] classes = new Class<?>[]{java.io.FileNotFoundException.class, java.lang.NullPointerException.class, java.io.IOException.class,
                java.nio.channels.ClosedChannelException.class, java.nio.charset.CharacterCodingException.class, java.nio.charset.IllegalCharsetNameException.class,
                java.lang.IllegalMonitorStateException.class, java.lang.IllegalThreadStateException.class};
        try {
            Class<?> clazz = classes[random.nextInt(classes.length)];
            throw clazz == java.nio.charset.IllegalCharsetNameException.class
                    ? new java.nio.charset.IllegalCharsetNameException("") : (Exception)clazz.newInstance();
        }catch (Exception e){
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            stackInfo = sw.getBuffer().toString();
        }
        return stackInfo;
    }
}
