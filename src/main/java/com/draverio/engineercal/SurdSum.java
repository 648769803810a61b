package com.draverio.engineercal;

/**
 * Stores a sum of two surds, such as 4+2√2, and provides arithmetic, square root and simplification on it.
 * NaN and infinite results are held as a single value in the first term.
 */
public class SurdSum {

	/**
	 * The value is first + second. A term with radicand 1 is the rational part.
	 */
	Surd first;
	Surd second;

	public SurdSum()
	{
		super();
		first = new Surd();
		second = new Surd();
	}
	/* end constructors()
	 */
	
	public SurdSum(double d)
	{
		first = new Surd(d);
		second = new Surd();
	}
	/* end constructors()
	 */
	
	public SurdSum(SurdSum c)
	{
		first = new Surd(c.first);
		second = new Surd(c.second);
	}
	/* end constructors()
	 */

	private SurdSum addTerm(Surd t)
	{
		// Adds one term while keeping at most two. When no slot fits, the whole value collapses
		// into first, e.g. (1 + √2) + √3 becomes 4.146….
		SurdSum c = copy(this);
				
		if (t.evaluate() == 0)
		{
			return c;
		}		
		else if (t.isInfinite() || t.isNaN())
		{
			c.set(t.evaluate());		
		}
		else if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()))
		{
			c = c.set(evaluate());
		}
		else
		{
			// if both are surds and have same radicand, then add them together
			if (t.isSurd())	
			{
				if ((c.first.isSurd()) && (c.first.getRadicand() == t.getRadicand()))
				{
					c.first = c.first.add(t);
				}
				else if ((c.second.isSurd()) && (c.second.getRadicand() == t.getRadicand()))
				{
					c.second = c.second.add(t);
				}			
				else if ((c.first.evaluate() == 0) && c.second.hasRationalParts())
				{
					c.first = new Surd(t);					
				}
				else if ((c.second.evaluate() == 0) && c.first.hasRationalParts())
				{
					c.second = new Surd(t);						
				}
				else
				{
					c.first.set(c.first.evaluate() + c.second.evaluate() + t.evaluate());
					c.second.setZero();
				}
			}
			else // otherwise add its value as a rational number
			{
				c = c.add(t.evaluate());
			}
			
			c.simplify();
		} 
		
		return c;
	}
	/* end addTerm()
	 */
	
	private boolean hasSurdTerm()
	{
		return !(Double.isInfinite(evaluate()) || Double.isNaN(evaluate())) && (first.isSurd() || second.isSurd());
	}
	/* end hasSurdTerm()
	 */

	public Surd getTerm(int i) 
	{
		// Index 0 gives first, and any other index gives second.
		return (i == 0) ? first : second;
	}
	/* end getTerm()
	 */
	
	public SurdSum setZero()
	{
		first.setZero();
		second.setZero();		
		return this;
	}
	/* end setZero()
	 */
	
	public SurdSum set(double a) 
	{
		
		first.set(a);
		second.setZero();
		return this;
	}
	/* end set()
	 */
	
	public SurdSum set(double a, double b) 
	{
		first.set(a, b);
		second.setZero();		
		return this;
	}
	/* end set()
	 */
	
	public SurdSum set(double a, double b, double c, double d) 
	{
		first.set(a, b);
		second.set(c, d);
		
		return this;
	}
	/* end set()
	 */
	
	public SurdSum set(Surd a, Surd b) 
	{
		first.set(a);
		second.set(b);	
		return this;
	}
	/* end set()
	 */
	
	public SurdSum multiply(Surd t)
	{
		// Returns a copy with each term multiplied by t. This object is left unchanged.
		SurdSum c = copy(this);
				
		if (t.isInfinite() || t.isNaN())
		{
			c.set(t.evaluate() * evaluate());		
		}
		else if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()))
		{
			c = c.set(t.evaluate() * evaluate());
		}
		else
		{				
			c.first = c.first.multiply(t);
			c.second = c.second.multiply(t);
			c.simplify();
		} 
		
		return c;
	}
	/* end multiply()
	 */
	
	public SurdSum set(SurdSum c)
	{
		first.set(c.first);
		second.set(c.second);
		return this;
	}
	/* end set()
	 */
		
	public SurdSum divide(Surd t)
	{
		// Returns a copy with each term divided by t. A zero or NaN t gives NaN rather than
		// infinity.
		SurdSum c = copy(this);
		if (t.isNaN() || hasNaN())
		{
			c.set(Surd.NAN, Surd.ZERO);
		}
		else if (t.evaluate() == 0)
		{
			c.set(Surd.NAN, Surd.ZERO);		
		}
		else if (hasInfinite() || t.isInfinite())
		{
			c = c.set(evaluate() / t.evaluate());			
		}
		else
		{			
			c.first = c.first.divide(t);
			c.second = c.second.divide(t);
			c.simplify();
		} 
		
		return c;
	}
	/* end divide()
	 */	

	public SurdSum add(double a)
	{
		SurdSum c = copy(this);
		// Adding zero returns an unchanged copy.
		if (a == 0)
		{
			return c;		
		}		
		else if (Double.isInfinite(a) || Double.isNaN(a))
		{
			c.set(a);		
		}
		else if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()))
		{
			c = c.set(evaluate());
		}
		else
		{
			// if the first term is not a surd (i.e. it's rational), then add it to it
			if (!c.first.isSurd())
			{
				c.first = c.first.add(a);
			} 
			else if (!c.second.isSurd())
			{
				c.second = c.second.add(a);
			}		
			else // otherwise add it to 'first'
			{
				c.first.set(c.first.evaluate() + c.second.evaluate() + a);
				c.second.setZero();
			}
		} 
		
		return c;
	}
	/* end add()
	 */	
	
	protected SurdSum copy(SurdSum c)
	{
		return new SurdSum(c);
	}
	/* end copy()
	 */	
	
	void simplify()
	{
		// Combines like terms: 2√3 + √3 → 3√3, and 1 + 2 → 3.
		if (Double.isNaN(evaluate()) || Double.isInfinite(evaluate()))
		{
			return;
		}

		// combine like terms
		if ((first.getRadicand() == second.getRadicand()) && first.getRadicand() != 1)	// 1 is for the rational portion
		{
			first.set(first.getCoefficient() + second.getCoefficient(), first.getRadicand());
			second.setZero();
		}		
		else if (!first.isSurd() && !second.isSurd())
		{
			first.set(first.getCoefficient() + second.getCoefficient());
			second.setZero();
		}
	}
	/* end simplify()
	 */	
		
	public SurdSum multiply(double m)
	{
		SurdSum c = copy(this);
		
		if (Double.isInfinite(m) || Double.isNaN(m))
		{
			c.set(evaluate() * m);		
		}
		else if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()))
		{
			c = c.set(evaluate() * m);
		}
		else
		{								
			c.first = c.first.multiply(m);
			c.second = c.second.multiply(m);
		} 
		return c;
	}
	/* end multiply()
	 */	

	public SurdSum add(SurdSum c)
	{
		// Adds c's terms one at a time through addTerm. A zero c returns an unchanged copy.
		SurdSum d = copy(this);
		
		if (c.evaluate() == 0)
		{
			return d;
		}		
		else if (c.hasInfinite() || c.hasNaN())
		{
			d.set(c.evaluate());		
		}
		else if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()))
		{
			d = d.set(evaluate());
		}
		else
		{	
			
			d = d.addTerm(c.first).addTerm(c.second);
			d.simplify();
		} 
		return d;
	}
	/* end add()
	 */	
	
	public SurdSum divide(double divisor)
	{
		SurdSum s = copy(this);		
		
		// Dividing by zero or NaN gives NaN, not infinity.
		if (Double.isNaN(divisor) || hasNaN())
		{
			s.set(Surd.NAN, Surd.ZERO);
		}
		else if (divisor == 0)
		{
			s.set(Surd.NAN, Surd.ZERO);		
		}
		else if (hasInfinite() || Double.isInfinite(divisor))
		{
			s = s.set(evaluate() / divisor);			
		}
		else
		{			
			s.first = s.first.divide(divisor);
			s.second = s.second.divide(divisor);
			
		} 
		
		return s;
	}
	/* end divide()
	 */	
	
	
	public SurdSum multiply(SurdSum sum)
	{
		// Distributes as this·p + this·q, with the partial products joined by add(SurdSum).
		// For example, (1+√2)(1−√2) = (1+√2) + (−√2−2) = −1.
		SurdSum c = copy(this);
		
		if (sum.hasInfinite() || sum.hasNaN())
		{
			c.set(sum.evaluate() * evaluate());		
		}
		else if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()))
		{
			c = c.set(sum.evaluate() * evaluate());
		}
		else
		{							
			SurdSum total = new SurdSum();
			total.set(c.first, c.second);			
			SurdSum sumFirst = total.multiply(sum.first);
			c = c.multiply(sum.second).add(sumFirst);									
		} 
		
		return c;
	}
	/* end multiply()
	 */	
	
	public boolean isInteger(double d)
	{
		return d == (long)d;
	}
	/* end isInteger()
	 */	
	
	public double evaluate()
	{		
		// An infinite term decides the result even if the other term is NaN.
		double sum = 0;
		
		if (first.isInfinite())
		{
			sum = first.evaluate();
		}
		else if (second.isInfinite())
		{
			sum = second.evaluate();
		}
		else if (first.isNaN() || second.isNaN())
		{
			sum = Double.NaN;
		}
		else
		{
			sum = sum + first.evaluate() + second.evaluate();
		}
		return sum;
	}

	/**
	 * The value as a decimal string that Double.valueOf reads back, e.g. "2.5" or "1.0E-7".
	 */
	public String format()
	{
		return Double.toString(evaluate());
	}
	/* end format()
	 */

	
	public SurdSum divide(SurdSum c)
	{
		SurdSum d = copy(this);

		if (c.hasNaN() || hasNaN())
		{
			d.set(Surd.NAN, Surd.ZERO);
		}		
		else if (c.evaluate() == 0) 
		{
			d.set(Surd.NAN, Surd.ZERO);
		}
		else if (hasInfinite() || c.hasInfinite())
		{
			d = d.set(evaluate() / c.evaluate());
		}		
		else if (c.first.evaluate() == 0)
		{
			d.first = d.first.divide(c.second);
			d.second = d.second.divide(c.second);				
			d.simplify();
		}
		else if (c.second.evaluate() == 0)
		{
			d.first = d.first.divide(c.first);
			d.second = d.second.divide(c.first);
			d.simplify();
		}		
		else if (c.hasSurdTerm())
		{
			// Multiplying top and bottom by c.first − c.second leaves a rational denominator:
			// 1/(1+√2) = (1−√2)/(−1) = −1 + √2.
			SurdSum conjugate = new SurdSum();
			conjugate.set(c.first, c.second.negate());
						
			d = d.multiply(conjugate).divide(c.multiply(conjugate).evaluate());		
			d.simplify();
		}		
		else	// both denominator terms are rational, so divide by its value
		{
			d = d.divide(c.evaluate());
		}
		
		return d;
	}
	/* end divide()
	 */	
	
	public boolean hasNaN()
	{
		return first.isNaN() || second.isNaN();
	}
	/* end hasNaN()
	 */	

	public boolean hasInfinite()
	{
		return first.isInfinite() || second.isInfinite();
	}
	/* end hasInfinite()
	 */	

	
	public SurdSum sqrt()
	{
		SurdSum c = copy(this);
		
		if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()))
		{
			return c;
		}
		
		// try to denest the root of k + a√j, where exactly one term is a surd
		if (   (c.first.isSurd() && !c.second.isSurd()) 
			|| (!c.first.isSurd() && c.second.isSurd()))
		{
			double a = 0, j = 0, k = 0;
			
			if (c.first.isSurd() && !c.second.isSurd())
			{
				a = c.first.getCoefficient();
				j = c.first.getRadicand();
				k = c.second.getCoefficient();
			}
			else
			{
				a = c.second.getCoefficient();
				j = c.second.getRadicand();
				k = c.first.getCoefficient();
			}
			
			if (Math.abs(a) == 2)
			{
				// Each divisor i below (1 + j) / 2 pairs with x = j / i.
				for(double i = 1; i < (1 + j) / 2; ++i)
				{
					double x = Math.abs(j) / i;
					if (isInteger(x) && ((x + i) == k))
					{
						if (a > 0)
						{
							c.set(1, x, 1, i);
						}
						else
						{
							// The larger root goes first so the difference stays positive: √(5 −
							// 2√6) = √3 − √2.
							if (x > i)
							{
								c.set(1, x, -1, i);
							}
							else
							{
								c.set(1, i, -1, x);
							}
						}
						return c;
					}
				}
				
			}
			// a coefficient of ±1 gives (√x ± √y) / √2
			if (Math.abs(a) == 1)
			{
				double twiceK = k * 2;
				for(double i = 1;i < (1 + j) / 2; ++i)
				{
					double z = j / i;
					if (isInteger(z) && ((z + i) == twiceK))
					{
						if (a > 0)
						{
							c.set(1, z, 1, i);
						}
						else
						{
							if (z > i)
							{
								c.set(1, z, -1, i);
							}
							else
							{
								c.set(1, i, -1, z);
							}
						}
						Surd rootTwo = new Surd(1, 2);
						// divide(Surd) divides each term by √2, e.g. √(2 + √3) = (√3 + 1)/√2.
						return c.divide(rootTwo);
					}
				}
				
			}	
			// An even coefficient is folded under the root: 4√3 = 2√12. So √(7 + 4√3) gives x = 4,
			// i = 3, which is 2 + √3.
			if (isInteger(a))
			{
				double halfA = Math.abs(a) / 2;
				if (isInteger(halfA))
				{
					double product = j * (halfA * halfA);
					for(double i = 1; i < (1 + product) / 2; ++i)
					{
						double x = product / i;
						if (isInteger(x) && ((x + i) == k))
						{
							if (a > 0)
							{
								c.set(1, x, 1, i);
							}
							else
							{
								if (x > i)
								{
									c.set(1, x, -1, i);
								}
								else
								{
									c.set(1, i, -1, x);
								}
							}
							return c;
						}
					}
				}								
			}			
		}				
	
		// No denested form was found, so only the numeric root is kept.
		if (c.hasSurdTerm())
		{
			c.set(Math.sqrt(c.evaluate()));
		}		
		else
		{
			double a = c.evaluate();
			if(a == (long) a)	// whole numbers go straight under the root
			{				
				c.set(1, a);
			}
			else
			{
				Fraction f = new Fraction(a);
				// √(n/d) is written as √(n*d) / d
				if ((f == null) || !f.isValid() || Double.isInfinite(a) || Double.isNaN(a)) 
				{
					c.set(Math.sqrt(a));
				}
				else
				{
					double d = ((double) f.getDenominator() * f.getNumerator());					
					// e.g. 0.5 = 1/2 gives (1/2)·√2.
					c.set(1.0 / f.getDenominator(), d);
				}
			}
		}
		
		return c;
	}
	/* sqrt()
	 */		

	public boolean hasExactSurdForm()
	{
		// False when both terms are rational, a radicand exceeds 10000, or a coefficient is
		// outside ±10000 or has a denominator above 10000.
		if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()) || ( (first.getRadicand() == 1) && (second.getRadicand() == 1) ))
		{
			return false;
		}
		
		// arbitrary limit
		if ((first.getRadicand() > 10000) || (second.getRadicand() > 10000))
		{
			return false;
		}

		Fraction f = new Fraction(first.getCoefficient());
		// without a valid fraction, the coefficient must be a whole number in range
		if ((f == null) || !f.isValid())
		{			
			if (((long)first.getCoefficient() != first.getCoefficient()) || (first.getCoefficient() < -10000) || (first.getCoefficient() > 10000))
			{
				return false;
			}
		}		
		else if (f.getDenominator() > 10000) 
		{
			return false;
		}
		else if ((f.getNumerator() < -10000) || (f.getNumerator() > 10000))
		{
			return false;			
		}
		
		f = new Fraction(second.getCoefficient());
		if ((f == null) || !f.isValid()) 
		{
			if (((long)second.getCoefficient() != second.getCoefficient()) || (second.getCoefficient() < -10000) || (second.getCoefficient() > 10000))
			{
				return false;
			}
		}		
		else if (f.getDenominator() > 10000) 
		{
			return false;
		}	
		else if ((f.getNumerator() < -10000) || (f.getNumerator() > 10000))
		{
			return false;			
		}
		
		return true;
	}
	/* end hasExactSurdForm()
	 */	
	
	/** 
	 * Determines the number of terms having an actual value (i.e. not evaluating to 0).
	 * @return the number of terms in the expression, with at least 1 being returned.
	 */
	public int countTerms()
	{
		int n = 0;

		if (first.evaluate() != 0)
		{
			++n;
		}
		if (second.evaluate() != 0)
		{
			++n;
		}		
		
		return n == 0 ? 1 : n;
	}
	/* end countTerms()
	 */
	
	/**
	 * Orders the terms: a rational term comes before a surd, a positive surd before a negative one,
	 * and of two surds with the same sign the one with the smaller radicand comes first.
	 */ 
	public void sortTerms()
	{
		if (Double.isInfinite(evaluate()) || Double.isNaN(evaluate()))
		{
			return;
		}
		/* move the second term up when the first is zero */
		if (first.evaluate() == 0)
		{
			first.set(second.getCoefficient(), second.getRadicand());
			second.setZero();
		}				
		/* place the rational term first */
		else if (first.isSurd() && !second.isSurd() && (second.evaluate() != 0))
		{
			Surd temp = first;
			first = second;
			second = temp;
		}
		/* handle case when first and second terms are surds */
		else if (first.isSurd() && second.isSurd())
		{
			// A negative product means the terms have opposite signs.
			if (first.evaluate() * second.evaluate() < 0)	// opposing signs
			{				
				if ((first.evaluate() < 0) && (second.evaluate() > 0))
				{
					Surd temp = first;
					first = second;
					second = temp;
				}
			}
			else if (first.evaluate() * second.evaluate() > 0) // numbers of same sign
			{
				if (first.getRadicand() > second.getRadicand())
				{
					Surd temp = first;
					first = second;
					second = temp;
				}
			}
		}

	}
	/* end sortTerms()
	 */
}
