/*
 * Turns a double into a fraction by continued fraction expansion, keeping a numerator, a
 * denominator and a validity flag that callers read through getters; toString prints the result as
 * an integer or as "n / d".
 */
package com.draverio.engineercal;

public class Fraction
{
private int numerator;
private int denominator;
private boolean valid;

public Fraction()
{
	this.numerator = 0;
	this.denominator = 1;
	this.valid = true;
}

public Fraction(double d)
{
	this(d, 1.0e-12, 100000, 25);
}

public Fraction(double dec, double eps, int denominatorLimit, int maxiter)
{
	// Integer part of the input; it serves as the first convergent numer0/1.
	long numer0 = (long) Math.floor(dec);

	// Out of int range: only valid is set, so numerator and denominator keep their default 0.
	if (Math.abs(numer0) > Integer.MAX_VALUE)
	{
		this.valid = false;
	}
	else
	{
		if (!(Math.abs(numer0 - dec) < eps))
		{
			// continued fraction expansion: numer0/denom0 is the latest convergent, numer1/denom1 the one before it
			long numer1 = 1;
			long denom1 = 0;
			long denom0 = 1;
			int n = 0;
			int done = 0;
			long term = numer0;
			double rest = dec;
			long xnum;
			long xdenom;

			do
			{
				n++;

				double inv = 1.0 / (rest - term);
				long z = (long) Math.floor(inv);

				// Next convergent from the recurrence h = z*h0 + h1. For 0.75: z is 1, giving 1/1,
				// then z is about 3, giving 3*1+0 over 3*1+1, which is 3/4.
				xnum = z * numer0 + numer1;
				xdenom = z * denom0 + denom1;

				if (Math.abs(xnum) > Integer.MAX_VALUE || Math.abs(xdenom) > Integer.MAX_VALUE)
				{
					this.valid = false;
					return;
				}

				// Continues only while under maxiter, farther than eps from dec and below
				// denominatorLimit.
				if (n < maxiter && Math.abs((double) xnum / xdenom - dec) > eps && xdenom < denominatorLimit)
				{
					denom1 = denom0;
					numer1 = numer0;
					term = z;
					rest = inv;
					denom0 = xdenom;
					numer0 = xnum;
				}
				else
				{
					done = 1;
				}
			}
			while (done == 0);

			if (n >= maxiter)
			{
				this.valid = false;
				return;
			}

			if (xdenom < denominatorLimit)
			{
				this.numerator = (int) xnum;
				this.denominator = (int) xdenom;
				this.valid = true;
				return;
			}

			// denominator grew too large: keep the previous convergent
			this.numerator = (int) numer0;
			this.denominator = (int) denom0;
			return;
		}

		this.numerator = (int) numer0;
		this.denominator = 1;
		this.valid = false;
	}
}
	
	public boolean isValid()
	{
		return this.valid;
	}
	
	public int getDenominator()
	{
		return this.denominator;
	}
	
	public int getNumerator()
	{
		return this.numerator;
	}
	
	@Override
	public String toString()
	{
		return this.denominator == 1 ? Integer.toString(this.numerator) :
			this.numerator == 0 ? "0" :
			new StringBuilder().append(this.numerator).append(" / ").append(this.denominator).toString();
	}
}
