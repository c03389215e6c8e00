/*
 * Formats a terminal id as two boundDigitString(15) results joined by a pipe character.
 */
package com.mpaas.android.dev.helper.logging.mas;

public class TerminalIdGenerator extends AbstractGenerator {


    @Override
    public String fieldValue() {
        return String.format("%s|%s", boundDigitString(15), boundDigitString(15));
    }

}
