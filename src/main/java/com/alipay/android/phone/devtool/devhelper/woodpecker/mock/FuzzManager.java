/*
 * Process-wide singleton that stores the fuzz settings and randomly mutates JSON values in place.
 * The settings are a type (disabled, global or specific) and a comma-separated list of method
 * names, persisted to SharedPreferences and submitted through the HTML form. fuzzJsonObject and
 * fuzzJsonArray recurse through nested containers and replace strings, Integer and BigDecimal
 * numbers and booleans with randomly chosen variants. The config accessors are synchronized; the
 * fuzzing methods are not, and they share one Random. A fixed list of RPC method names can be
 * checked with isRpcMethodInWhiteList.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FuzzManager {

    /**
     * These three values are the only ones isFuzzTypeValid accepts, and they are the values
     * persisted under CONFIG_FUZZ_TYPE.
     */
    public static final int TYPE_FUZZ_DISABLED = 0;
    public static final int TYPE_FUZZ_GLOBAL = 1;
    public static final int TYPE_FUZZ_SPECIFIC = 2;

    /**
     * Submits fields named type and methods to /fuzz; the radio values come from the type
     * constants, so the parser must accept the same numbers.
     */
    public static final String CONFIG_HTML =
            "<form action = \"/fuzz\">\n" +
                    "<input type=\"radio\" name=\"type\" value=\"" + TYPE_FUZZ_DISABLED + "\" checked>关闭fuzz\n" +
                    "<br>\n" +
                    "<input type=\"radio\" name=\"type\" value=\"" + TYPE_FUZZ_GLOBAL + "\">开启全局fuzz\n" +
                    "<br>\n" +
                    "<input type=\"radio\" name=\"type\" value=\"" + TYPE_FUZZ_SPECIFIC + "\">开启局部fuzz (请在下面的输入框中填写需要fuzz的rpc方法名，如果有多个，用逗号分隔)\n" +
                    "<br>\n" +
                    "<br>\n" +
                    "<input type=\"text\" name=\"methods\">\n" +
                    "\n" +
                    "<br>\n" +
                    "<br>\n" +
                    "<input type=\"submit\" value=\"确认配置\">\n" +
                    "</form>" +
                    "<br>\n" +
                    "<br>\n" +
                    "<br>\n" +
                    "<br>";

    private static final String FUZZ_CONFIG_FILE_NAME = "fuzz_config_file_name";
    private static final String CONFIG_FUZZ_TYPE = "config_fuzz_type";
    private static final String CONFIG_FUZZ_METHODS = "config_fuzz_methods";

    private final Random randomGenerator = new Random();
    private final List<String> fuzzMethods;
    private final List<String> whiteList;

    /**
     * Character pool for the random prefixes and suffixes added to strings.
     */
    private static final String CHAR_LIST = "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~\u007f";

    /**
     * Numbers: a draw r in [0,1) gives null never, scale up for r < 0.3, scale down for r < 0.6,
     * and leaves the value unchanged otherwise, 40% of the time.
     */
    private static final double NUMBER_NULL_VALUE_PROBABILITY = 0.0;
    private static final double NUMBER_VALUE_SCALE_UP_PROBABILITY = 0.3;
    private static final double NUMBER_VALUE_SCALE_DOWN_PROBABILITY = 0.3;

    /**
     * Booleans are flipped about half the time and never set to null.
     */
    private static final double BOOLEAN_NULL_VALUE_PROBABILITY = 0.0;
    private static final double BOOLEAN_VALUE_REVERSE_PROBABILITY = 0.5;

    /**
     * Strings: 20% each for null, empty, substring and padded, and 20% unchanged.
     */
    private static final double STRING_NULL_VALUE_PROBABILITY = 0.2;
    private static final double STRING_EMPTY_VALUE_PROBABILITY = 0.2;
    private static final double STRING_SUBSTRING_PROBABILITY = 0.2;
    private static final double STRING_ADD_RANDOM_STRING_PROBABILITY = 0.2;

    /**
     * The field initializer runs before the constructor body and reads preferences, so
     * LauncherApplicationAgent must be available when getInstance is first called; a missing key
     * means disabled.
     */
    private int fuzzType = getSharedPrefInt(CONFIG_FUZZ_TYPE);

    private FuzzManager() {
        String methodsNameString = getSharedPrefString(CONFIG_FUZZ_METHODS);
        fuzzMethods = new ArrayList<String>();
        if (methodsNameString != null) {
            // Example: "a, b" splits and trims to a and b; an empty stored string yields one empty
            // entry.
            String[] methods = methodsNameString.split(",");
            for (String method: methods) {
                fuzzMethods.add(method.trim());
            }
        }

        whiteList = new ArrayList<String>();
        whiteList.add("reportActivePb");
        whiteList.add("getRsaKey");
        whiteList.add("updateData");
        whiteList.add("getSwitchesPbAfterLogin");
        whiteList.add("reportDeviceLocationPb");
        whiteList.add("unifyLoginPb");
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen once.
     */
    private static class Holder {
        public static final FuzzManager INSTANCE = new FuzzManager();
    }

    public static FuzzManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized int getFuzzType() {
        return fuzzType;
    }

    /**
     * The value is not validated here; callers check isFuzzTypeValid first.
     */
    public synchronized void setFuzzType(int fuzzType) {
        this.fuzzType = fuzzType;
        putSharedPrefInt(CONFIG_FUZZ_TYPE, fuzzType);
    }

    public synchronized boolean isMethodFuzzed(String methodName) {
        return fuzzMethods != null && fuzzMethods.contains(methodName);
    }

    /**
     * Null clears the list and stores null, which the constructor reads back as an empty list.
     */
    public synchronized void setFuzzMethods(String fuzzMethodsString) {
        fuzzMethods.clear();
        if (fuzzMethodsString != null) {
            String[] methods = fuzzMethodsString.split(",");
            for (String method: methods) {
                fuzzMethods.add(method.trim());
            }
        }
        putSharedPrefString(CONFIG_FUZZ_METHODS, fuzzMethodsString);
    }

    /**
     * One name per line, each followed by a newline; an empty list gives "".
     */
    public synchronized String getFuzzedMethods() {
        StringBuilder sb = new StringBuilder();
        if (fuzzMethods != null) {
            for (String method: fuzzMethods) {
                sb.append(method);
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    private int getSharedPrefInt(String key) {
        SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(FUZZ_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getInt(key, TYPE_FUZZ_DISABLED);
    }

    private void putSharedPrefInt(String key, int value) {
        SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(FUZZ_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    private String getSharedPrefString(String key) {
        SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(FUZZ_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

    private void putSharedPrefString(String key, String value) {
        SharedPreferences sharedPref = LauncherApplicationAgent.getInstance().getSharedPreferences(FUZZ_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Mutates in place; numbers other than Integer or BigDecimal, and null values, are left alone.
     */
    public void fuzzJsonObject(JSONObject jsonObject) {

        for (String key: jsonObject.keySet()) {
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                fuzzJsonObject((JSONObject) value);
            } else if (value instanceof JSONArray) {
                fuzzJsonArray((JSONArray) value);
            } else if (value instanceof String) {
                String fuzzyValue = genFuzzValueForString((String) value);
                jsonObject.put(key, fuzzyValue);
            } else if (value instanceof Integer || value instanceof BigDecimal) {
                Object fuzzyValue = genFuzzValueForNumber(value);
                jsonObject.put(key, fuzzyValue);
            } else if (value instanceof Boolean) {
                Boolean fuzzyValue = genFuzzValueForBoolean((Boolean) value);
                jsonObject.put(key, fuzzyValue);
            }
        }
    }

    /**
     * Same rules as fuzzJsonObject, replacing elements by index.
     */
    public void fuzzJsonArray(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                fuzzJsonObject((JSONObject) value);
            } else if (value instanceof JSONArray) {
                fuzzJsonArray((JSONArray) value);
            } else if (value instanceof String) {
                String fuzzyValue = genFuzzValueForString((String) value);
                jsonArray.set(i, fuzzyValue);
            } else if (value instanceof Integer || value instanceof BigDecimal) {
                Object fuzzyValue = genFuzzValueForNumber(value);
                jsonArray.set(i, fuzzyValue);
            } else if (value instanceof Boolean) {
                Boolean fuzzyValue = genFuzzValueForBoolean((Boolean) value);
                jsonArray.set(i, fuzzyValue);
            }
        }
    }

    /**
     * Example: r = 0.3 flips the value and r = 0.7 keeps it.
     */
    private Boolean genFuzzValueForBoolean(boolean value) {
        double randomValue = randomGenerator.nextDouble();
        if (randomValue < BOOLEAN_NULL_VALUE_PROBABILITY) {
            return null;
        } else  if (randomValue < BOOLEAN_NULL_VALUE_PROBABILITY + BOOLEAN_VALUE_REVERSE_PROBABILITY) {
            return !value;
        } else {
            return value;
        }
    }

    private Object genFuzzValueForNumber(Object number) {
        double randomValue = randomGenerator.nextDouble();
        if (randomValue < NUMBER_NULL_VALUE_PROBABILITY) {
            number = null;
        } else if (randomValue < NUMBER_NULL_VALUE_PROBABILITY + NUMBER_VALUE_SCALE_UP_PROBABILITY) {
            if (number instanceof Integer) {
                // Multiplies by any int, negative ones included, with wrapping int arithmetic: 5
                // times 1000 gives 5000, while large factors wrap around.
                number = (Integer) number * randomGenerator.nextInt();
            } else if (number instanceof BigDecimal) {
                number = ((BigDecimal) number).multiply(BigDecimal.valueOf(randomGenerator.nextInt()));
            }
        } else if (randomValue < NUMBER_NULL_VALUE_PROBABILITY + NUMBER_VALUE_SCALE_UP_PROBABILITY + NUMBER_VALUE_SCALE_DOWN_PROBABILITY) {
            if (number instanceof Integer) {
                // int times double gives a double, so the boxed value becomes a Double: 10 times
                // 0.25 gives 2.5.
                number = (Integer) number * randomGenerator.nextDouble();
            } else if (number instanceof BigDecimal) {
                // Truncated to 6 decimal places, rounding toward zero.
                number = ((BigDecimal) number).multiply(BigDecimal.valueOf(randomGenerator.nextDouble())).setScale(6, RoundingMode.DOWN);
            }
        }

        return number;
    }

    private String genFuzzValueForString(String value) {
        double randomValue = randomGenerator.nextDouble();
        if (randomValue < STRING_NULL_VALUE_PROBABILITY) {
            value = null;
        } else if (randomValue < STRING_NULL_VALUE_PROBABILITY + STRING_EMPTY_VALUE_PROBABILITY) {
            value = "";
        } else if (randomValue < STRING_NULL_VALUE_PROBABILITY + STRING_EMPTY_VALUE_PROBABILITY + STRING_SUBSTRING_PROBABILITY) {
            if (value == null || value.length() == 0) {
                return value;
            }

            // Both indices lie in [0, length]: for "hello", draws of 0.9 and 0.2 give 5 (4.5
            // rounds up) and 1, which are swapped to give "ello"; equal indices give "".
            int beginIndex = (int) Math.round(value.length() * randomGenerator.nextDouble());
            int endIndex = (int) Math.round(value.length() * randomGenerator.nextDouble());
            if (beginIndex > endIndex) {
                int temp = beginIndex;
                beginIndex = endIndex;
                endIndex = temp;
            }
            value = value.substring(beginIndex, endIndex);
        } else if (randomValue < STRING_NULL_VALUE_PROBABILITY + STRING_EMPTY_VALUE_PROBABILITY + STRING_SUBSTRING_PROBABILITY + STRING_ADD_RANDOM_STRING_PROBABILITY) {
            // nextInt(11) gives 0 to 10 random characters on each side.
            String prefixString = generateRandomString(CHAR_LIST, randomGenerator.nextInt(11));
            String suffixString = generateRandomString(CHAR_LIST, randomGenerator.nextInt(11));
            value = prefixString + value + suffixString;
        }

        return value;
    }

    /**
     * A count of 0 gives an empty string.
     */
    private String generateRandomString(String charList, int count){
        char[] text = new char[count];
        for (int i = 0; i < count; i++) {
            text[i] = charList.charAt(randomGenerator.nextInt(charList.length()));
        }
        return new String(text);
    }

    public static boolean isFuzzTypeValid(int fuzzType) {
        return fuzzType == TYPE_FUZZ_DISABLED ||
               fuzzType == TYPE_FUZZ_GLOBAL ||
               fuzzType == TYPE_FUZZ_SPECIFIC;
    }

    public boolean isRpcMethodInWhiteList(String method) {
        return whiteList.contains(method);
    }
}
