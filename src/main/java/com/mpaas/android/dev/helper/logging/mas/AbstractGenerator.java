package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

/**
 * Base of the field generators that fake MAS log values. A generator that takes no parameter
 * ignores setParam; size is the length that the bound-string generators read from their param.
 */
public abstract class AbstractGenerator implements ValueGenerator {

    private static final String ALPHANUMERIC = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final String DIGITS = "0123456789";

    /**
     * One Random is shared by every generator. java.util.Random may be called from several
     * threads.
     */
    private static final Random RANDOM = new Random();

    /**
     * Stays 0 until a subclass sets it.
     */
    protected int size;

    @Override
    public void setParam(String param) {
    }

    @Override
    public abstract String fieldValue();

    /**
     * len random letters and digits; "" when len is 0 or less.
     */
    protected String boundString(int len) {
        return randomString(ALPHANUMERIC, len);
    }

    /**
     * len random digits (a leading 0 is possible); "" when len is 0 or less.
     */
    protected String boundDigitString(int len) {
        return randomString(DIGITS, len);
    }

    private static String randomString(String alphabet, int len) {
        // Math.max keeps a negative len from throwing in the StringBuilder constructor. The loop
        // then runs zero times and gives "".
        StringBuilder sb = new StringBuilder(Math.max(len, 0));
        for (int i = 0; i < len; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
