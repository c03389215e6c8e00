/*
 * Produces dotted versions made of size random digits, so size 3 gives something like "4.0.7".
 * size defaults to 2, and setParam parses a new value.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class RandomVersionGenerator  extends AbstractGenerator{
    private int size = 2;
    Random random = new Random();
    StringBuilder sb = new StringBuilder();
    @Override
    public void setParam(String param) {
        this.size = Integer.parseInt(param);
    }

    // Builds a version of 'size' random digits joined by '.'
    @Override
    public String fieldValue() {

        // The builder is a field reused across calls, so it is cleared first to keep earlier
        // output from piling up; a size of 0 or less yields "".
        this.sb.delete(0, this.sb.length());
        for (int i = 0; i < this.size; i++){
            sb.append(this.random.nextInt(10));
            if(i < this.size -1){
                sb.append(".");
            }
        }
        return sb.toString();
    }
}
