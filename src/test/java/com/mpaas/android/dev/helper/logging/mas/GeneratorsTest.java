/*
 * Sets each ValueGenerator's text param through with, then checks the shape of fieldValue's result
 * with regexes and ranges. Random generators are sampled 200 times where a range or the full set
 * of values is asserted. Sequence generators keep state on their instance, so calls on one object
 * are checked in order.
 */
package com.mpaas.android.dev.helper.logging.mas;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The field generators' rules, each group with its branches.
 */
public class GeneratorsTest {

    /**
     * Returns the same generator after setParam, so a test can configure and read it in one
     * expression.
     */
    private static ValueGenerator with(ValueGenerator generator, String param) {
        generator.setParam(param);
        return generator;
    }

    @Test
    public void boundStringsAndDigitsHaveTheirLengthAndAlphabet() {
        assertTrue(with(new BoundStringGenerator(), "12").fieldValue().matches("[0-9a-zA-Z]{12}"));
        assertTrue(with(new BoundDigitStringGenerator(), "9").fieldValue().matches("[0-9]{9}"));
        // Zero or negative lengths give an empty string rather than an error.
        assertEquals("", with(new BoundStringGenerator(), "0").fieldValue());
        assertEquals("", with(new BoundDigitStringGenerator(), "-3").fieldValue());
        // Two 15-digit runs joined by a pipe, with no param set.
        assertTrue(new TerminalIdGenerator().fieldValue().matches("[0-9]{15}\\|[0-9]{15}"));
        try {
            // The length is parsed inside setParam, so a non-numeric param throws at once.
            new BoundStringGenerator().setParam("ten");
            fail("a length must be a number");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void sequencesCountAndIntsStayInTheirRange() {
        // A counter from 0 is appended to the prefix, so ev gives ev0 then ev1; with no param the
        // value is the bare count.
        ValueGenerator sequence = with(new PrefixSequenceGenerator(), "ev");
        assertEquals("ev0", sequence.fieldValue());
        assertEquals("ev1", sequence.fieldValue());
        assertEquals("0", new PrefixSequenceGenerator().fieldValue());

        // Low bound inclusive, high exclusive, so 5,10 gives 5 through 9; a space after the comma
        // is accepted.
        ValueGenerator ints = with(new IntGenerator(), "5, 10");
        for (int i = 0; i < 200; i++) {
            int v = Integer.parseInt(ints.fieldValue());
            assertTrue(String.valueOf(v), v >= 5 && v < 10);
        }
        assertEquals("low equal to high gives that value", "7", with(new IntGenerator(), "7,7").fieldValue());
        // A single number sets only the low bound.
        assertTrue(Integer.parseInt(with(new IntGenerator(), "3").fieldValue()) >= 3);
    }

    @Test
    public void prefixesLeadEveryValue() {
        assertTrue(with(new PrefixRandomStringGenerator(), "u_").fieldValue().matches("u_[0-9a-zA-Z]{10}"));
        assertTrue(with(new PrefixUuidGenerator(), "dev-").fieldValue()
                .matches("dev-[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));

        // The first item is the prefix and the rest are the choices, so p_,a,b gives p_a or p_b;
        // 200 draws make seeing both all but certain.
        ValueGenerator set = with(new PrefixSetGenerator(), "p_,a,b");
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            seen.add(set.fieldValue());
        }
        assertEquals("the prefix item itself is never a value", new HashSet<>(Arrays.asList("p_a", "p_b")), seen);
        assertEquals("a set of one value", "p_x", with(new PrefixSetGenerator(), "p_,x").fieldValue());
    }

    @Test
    public void versionsComeFromTheirListsOrTheirDigitCount() {
        // With no param the version is two digits joined by a dot; with 3 it has three.
        assertTrue(new RandomVersionGenerator().fieldValue().matches("[0-9]\\.[0-9]"));
        ValueGenerator three = with(new RandomVersionGenerator(), "3");
        assertTrue(three.fieldValue().matches("[0-9]\\.[0-9]\\.[0-9]"));
        // A second call on the same instance still has three parts, so digits do not pile up from
        // the first call.
        assertTrue("the builder starts again on each call", three.fieldValue().matches("[0-9]\\.[0-9]\\.[0-9]"));
        assertEquals("", with(new RandomVersionGenerator(), "0").fieldValue());
        // These three generators draw from fixed lists, so membership is the whole check.
        assertTrue(Arrays.asList("1.0.1", "2.0.0.1", "10.0.0.1", "12.1.1").contains(new EnumVersionGenerator().fieldValue()));
        assertTrue(Arrays.asList("v1.0.1", "v2.0.0.1", "v10.0.0.1", "v12.1.1").contains(new RomVersionGenerator().fieldValue()));
        assertTrue(Arrays.asList("6.0.1", "5.2.4", "7.9.3", "8.2.3", "11.2.6").contains(new OsVersionGenerator().fieldValue()));
    }

    @Test
    public void screenSizesIpsAndTimestampsHaveTheirShape() {
        String[] size = new ScreenResolution().fieldValue().split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        // Width must fall in [1000, 1900) and height in [1000, 1800).
        assertTrue(width + "x" + height, width >= 1000 && width < 1900 && height >= 1000 && height < 1800);

        String ip = new FakeIpGenerator().fieldValue();
        assertTrue(ip, ip.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}"));

        long before = System.currentTimeMillis();
        long stamp = Long.parseLong(new TimestampGenerator().fieldValue());
        // The timestamp is current epoch milliseconds, bracketed by clock reads before and after
        // the call.
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
    }
}
