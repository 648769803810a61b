/*
 * Plain JUnit tests, without Robolectric, of Fraction, UnitTable and CalcHistory: fraction
 * approximation and sign, unit conversion between two unit ids, and history serialisation through
 * Data streams together with its entry limit.
 */
package com.draverio.engineercal;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class LeafClassesTest {

	@Test
	public void fractionApproximatesPositiveAndNegativeValues() {
		Fraction f = new Fraction(0.75);
		assertTrue(f.isValid());
		assertEquals("3 / 4", f.toString());

		Fraction g = new Fraction(-0.5);
		assertTrue(g.isValid());
		// The sign is carried by the numerator, and the denominator stays positive.
		assertEquals(-1, g.getNumerator());
		assertEquals(2, g.getDenominator());
	}

	@Test
	public void unitTableConvertsWithinACategory() {
		UnitTable t = new UnitTable();
		assertEquals(100.0, t.convert(45, 44, 212), 1e-9);	// Farenheit -> Celsius
		assertEquals(1.609344, t.convert(6, 7, 1), 1e-9);	// Miles -> Kilometers
		assertEquals(Math.PI, t.convert(22, 23, 180), 1e-9);	// Degrees -> Radians
	}

	@Test
	public void calcHistoryRoundTripsAndRefusesPastItsLimit() throws Exception {
		CalcHistory h = new CalcHistory();
		assertTrue(h.add("area", "<line><0>12</0></line>", "a note"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		h.write(new DataOutputStream(bytes));

		// The history is read back through the stream constructor, and current() returns the
		// single entry that was written.
		CalcHistory back = new CalcHistory(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		HistoryEntry e = back.current();
		assertEquals("area", e.getName());
		assertEquals("<line><0>12</0></line>", e.getScript());
		assertEquals("a note", e.getDescript());

		// One entry already exists, so 98 more bring the count to 99 and the next add is refused.
		for (int i = 1; i < 99; i++)
			assertTrue(h.add("f" + i, "", ""));
		assertFalse(h.add("one too many", "", ""));
		assertEquals(99, h.entries.size());
	}
}
