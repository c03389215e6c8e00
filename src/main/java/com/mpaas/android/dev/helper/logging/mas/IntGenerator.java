/*
 * Yields decimal strings of random ints held within [low, high], where low and high are configured
 * through setParam.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class IntGenerator  extends AbstractGenerator{

    private int bound = Integer.MAX_VALUE;
    private Random random = new Random();
    private int low =0;
    private int high = bound;

    // param is "low[,high]"
    @Override
    public void setParam(String param) {
        // With only "low" given, bound and high both stay at Integer.MAX_VALUE; a non-numeric part
        // throws NumberFormatException.
        String[] params = param.split(",");
        if(params.length >= 1){
            this.low = (Integer.parseInt(params[0].trim()));
        }
        if(params.length >= 2){
            this. high = (Integer.parseInt(params[1].trim()));
            this.bound = this.high;
        }

    }

    @Override
    public String fieldValue() {
        // nextInt excludes bound, so for "5,10" raw values 0..9 occur; 0 through 5 all become 5,
        // which gives 5 a probability of 6 in 10, and results run 5..9.
        int value = this.random.nextInt(this.bound);
        if(value < this.low){
            value = this.low;
        }
        if(value > this.high){
            value = this.high;
        }
        return String.valueOf(value);
    }
}
