/*
 * Surd stores a value of the form coefficient·√radicand as two doubles. Constructors and setters
 * re-normalize it through simplify(), which pulls square factors out of the radicand and rewrites
 * fractional radicands. Arithmetic methods start from copy() and return a new Surd without
 * changing the receiver. When either operand evaluates to NaN or infinity, the result collapses to
 * that plain value with radicand 1. Most operations first check the operand through evaluate().
 */
package com.draverio.engineercal;

public class Surd {

	private double coefficient;
	private double radicand;
	public final static Surd NAN = new Surd(Double.NaN, 1);
	public final static Surd POSITIVE_INFINITY = new Surd(Double.POSITIVE_INFINITY, 1);
	public final static Surd ONE = new Surd(1, 1);
	public final static Surd ZERO = new Surd(0, 1);



	public Surd()
	{
		coefficient = 0;
		radicand = 1;
	}
	
	public Surd(double coeff)
	{
		this(coeff, 1);
	}
	/* end constructors()
	 */
	
	public Surd(double coeff, double rad)
	{
		coefficient = coeff;
		radicand = rad;
		simplify();
	}
	
	public Surd(Surd s)
	{
		coefficient = s.coefficient;
		radicand = s.radicand;
		// Re-simplifying here normalizes a source whose fields were assigned directly, such as a
		// zero-valued Surd that still has a radicand other than 1.
		simplify();
	}
	
	public void set(double coeff)
	{
		set(coeff, 1);
	}
	/* end set()
	 */
	
	public void set(double coeff, double rad)
	{
		coefficient = coeff;
		radicand = rad;
		simplify();
	}
	/* end set()
	 */
	
	public void set(Surd s)
	{
		set(s.coefficient, s.radicand);
	}
	/* end set()
	 */
	
	public boolean isNaN()
	{
		return Double.isNaN(coefficient) || Double.isNaN(radicand);
	}
	/* end isNaN()
	 */
	
	public boolean isInfinite()
	{
		return Double.isInfinite(coefficient) || Double.isInfinite(radicand);
	}
	/* end isInfinite()
	 */

	
	protected Surd copy(Surd s)
	{
		return new Surd(s.coefficient, s.radicand);		
	}
	/* end copy()
	 */

	
	
	public Surd add(double dec)
	{
		Surd s = copy(this);

		if (Double.isNaN(evaluate()) || Double.isNaN(dec))
		{
			s = new Surd(evaluate() + dec);
		}
		else if (Double.isInfinite(evaluate()) || Double.isInfinite(dec))
		{
			s= new Surd(evaluate() + dec);
		}
		else
		{
			// The finite case drops the surd form, so 2√3 + 1 becomes about 4.4641 with radicand
			// 1. No simplify is needed because radicand 1 is already normal.
			s.coefficient = evaluate() + dec;
			s.radicand = 1;
		}

		return s;
	}
	/* end add()
	 */
	
	public Surd add(Surd t)
	{
		Surd s = copy(this);
		// A null operand returns null rather than throwing.
		if (t == null)
		{
			s = null;
		}
		else if (Double.isNaN(evaluate()) || Double.isNaN(t.evaluate()))
		{
			s = new Surd(evaluate() + t.evaluate());
		}
		else if (Double.isInfinite(evaluate()) || Double.isInfinite(t.evaluate()))
		{
			s = new Surd(evaluate() + t.evaluate());
		}
		else
		{				
			// A zero receiver takes the other operand's terms unchanged, so 0 + √5 stays √5
			// instead of becoming a decimal.
			if (s.evaluate() == 0)
			{
				s.coefficient = t.coefficient;
				s.radicand = t.radicand;
				s.simplify();
			}
			else if (s.radicand == t.radicand)
			{
				s.coefficient += t.coefficient;
				s.simplify();
			}
			else
			{
				// Unlike radicands fall back to the decimal sum, so √2 + √3 becomes about 3.1463
				// with radicand 1.
				s.coefficient = s.evaluate() + t.evaluate();
				s.radicand = 1;
			}
		}	

		return s;
	}
	/* end add()
	 */
	
	public Surd negate()
	{
		Surd s;
		if (Double.isNaN(evaluate()) || Double.isInfinite(evaluate()))
		{
			s = new Surd(evaluate() * -1);
		}
		else
		{				
			s = copy(this);
			s.coefficient *= -1;
			s.simplify();
		}

		return s;
	}
	/* end negate()
	 */
	
	
	public void setZero()
	{
		coefficient = 0;
		radicand = 1;
	}
	/* end setZero()
	 */
	
	public double getCoefficient() {
		return coefficient;
	}
	/* end getCoefficient()
	 */

	
	public Surd divide(double dec)
	{
		Surd s = copy(this);
		if (Double.isNaN(evaluate()) || Double.isNaN(dec))
		{
			s = new Surd(evaluate() / dec);
		}
		else if (dec == 0)
		{
			// Dividing by zero gives ±Infinity, or NaN when this value is itself 0.
			s= new Surd(evaluate() / 0.0);				
		}
		else if (Double.isInfinite(evaluate()) || Double.isInfinite(dec))
		{
			s= new Surd(evaluate() / dec);
		}
		else
		{
			s.coefficient /= dec;
			s.simplify();
		}

		return s;
	}
	/* end divide()
	 */

	
	public Surd multiply(double multiplier)
	{
		Surd s = copy(this);
		if (Double.isNaN(evaluate()) || Double.isNaN(multiplier))
		{
			s = new Surd(evaluate() * multiplier);
		}
		else if (Double.isInfinite(evaluate()) || Double.isInfinite(multiplier))
		{
			s = new Surd(evaluate() * multiplier);
		}
		else
		{				
			s.coefficient *= multiplier;
			s.simplify();
		}	

		return s;
	}
	/* end multiply()
	 */

	
	public Surd multiply(Surd t)
	{		
		Surd s = copy(this);

		if (Double.isNaN(evaluate()) || Double.isNaN(t.evaluate()))
		{
			s = new Surd(evaluate() * t.evaluate());
		}
		else if (Double.isInfinite(evaluate()) || Double.isInfinite(t.evaluate()))
		{
			s = new Surd(evaluate() * t.evaluate());
		}
		else
		{			
			s.coefficient *= t.coefficient;
			// Radicands multiply and simplify() re-extracts squares: √2·√6 = √12, and the loop
			// turns 12 into 4·3, giving 2√3.
			s.radicand *= t.radicand;
			s.simplify();
		}	

		return s;
	}
	/* end multiply()
	 */

	
	public double getRadicand() {
		return radicand;
	}
	/* end getRadicand()
	 */

	

	public Surd divide(Surd s)
	{

		Surd t = copy(this);
		if (Double.isNaN(evaluate()) || Double.isNaN(s.evaluate()))	// NAN / N = NAN
		{
			t = new Surd(evaluate() / s.evaluate());
		}
		else if (s.evaluate() == 0)	// N / 0 = Infinity
		{
			t = new Surd(evaluate() / s.evaluate());
		}
		else if (Double.isInfinite(s.evaluate()) || Double.isInfinite(evaluate()))	// either side infinite
		{
			t = new Surd(evaluate() / s.evaluate());
		}
		else
		{			
			t.coefficient /= s.coefficient;
			// A quotient of radicands can be fractional. simplify() then rewrites it through its
			// Fraction branch, or collapses it to a decimal when no valid fraction exists.
			t.radicand /= s.radicand;
			t.simplify();
		}

		return t;
	}
	/* end divide()
	 */


	public double evaluate()
	{
		// The initial -Infinity is returned unchanged only when the coefficient is -Infinity and
		// the radicand is non-negative.
		double sum = Double.NEGATIVE_INFINITY;		
		if (Double.isNaN(coefficient) || Double.isNaN(radicand))
		{
			sum = Double.NaN;
		}
		else if (radicand < 0)
		{						
			// A negative radicand is NaN no matter what the coefficient is.
			sum = Double.NaN;
		}		
		else if (Double.isInfinite(coefficient) || Double.isInfinite(radicand))
		{
			if (Double.NEGATIVE_INFINITY != coefficient)
			{
				sum = Double.POSITIVE_INFINITY;
			}
		}
		else
		{
			sum = coefficient * Math.sqrt(radicand);
		}	
		return sum;
	}
	/* end evaluate()
	 */



	public boolean isSurd()
	{
		// A radicand of exactly 1 means the value is rational, so it does not count as a surd.
		return !Double.isNaN(coefficient) && !Double.isNaN(radicand) && !(radicand < 0) && !Double.isInfinite(coefficient) && !Double.isInfinite(radicand) && radicand != 1;
	}	
	/* end isSurd()
	 */	


	boolean hasRationalParts()
	{
		boolean isExact = false;

		// The radicand is tested first. The coefficient is checked only if the radicand is exact,
		// and each must either form a valid Fraction or be a finite whole number.
		Fraction f = new Fraction(radicand);
		// without a valid fraction, only a whole number counts as exact
		if ((f == null) || !f.isValid()) 
		{
			if (Double.isInfinite(radicand) || Double.isNaN(radicand))
			{
				isExact = false;
			}
			else
			{
				isExact = ((long)radicand == radicand);
			}
		}
		else
		{
			isExact = !Double.isInfinite(radicand) && !Double.isNaN(radicand);
		}

		if (isExact)
		{
			f = new Fraction(coefficient);
			if ((f == null) || !f.isValid()) 
			{
				if (Double.isInfinite(coefficient) || Double.isNaN(coefficient))
				{
					isExact = false;
				}
				else
				{				
					isExact = ((long)coefficient == coefficient);
				}
			}
			else
			{
				isExact = !Double.isInfinite(coefficient) && !Double.isNaN(coefficient);
			}
		}

		return isExact;
	}
	/* end hasRationalParts()
	 */


	public void simplify()
	{
		// Non-finite values are left exactly as stored.
		if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()))
		{
			return;
		}
		else if (evaluate() == 0)
		{
			// A zero value resets to 0√1. Execution then continues, but with radicand 1 the factor
			// loop never runs.
			setZero();
		}
		
		
		if ((long)radicand != radicand)
		{
			Fraction f = new Fraction(radicand);
			// a fractional radicand n/d becomes √(n*d) / d
			if ((f == null) || !f.isValid() || Double.isInfinite(radicand) || Double.isNaN(radicand)) 
			{
				
				// A radicand that cannot be read as a valid fraction gives up the surd form and
				// keeps only the decimal value.
				coefficient = evaluate();
				radicand = 1.0;
				return;
			}
			
			coefficient /= f.getDenominator();
			radicand = f.getNumerator() * (double) f.getDenominator();					
		}

		// Radicands above 10^8 become decimals. This bounds the factor loop to trial divisors up
		// to 10^4.
		if (radicand > 100000000)
		{
			coefficient = evaluate();
			radicand = 1.0;
			return;
		}

		// move square factors out of the radicand
		double rad = radicand;
		double i = 2.0, coeff = 1.0;
		// The divisor i is not advanced after a match, so repeated factors are all removed. For
		// rad 72: dividing by 4 gives 18 with coeff 2, then i becomes 3, and dividing by 9 gives 2
		// with coeff 6, so 72 becomes 6√2.
		while (i*i <= rad) 
		{
			if (rad % (i*i) == 0) 
			{
				rad /= i*i;
				coeff *= i;
			}
			else
			{
				++i;
			}
		}

		coefficient *= coeff;
		radicand = rad;	
		return;
	}
	/* end simplify()
	 */

	
} /* end Surd class
 */
