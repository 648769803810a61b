/*
 * Integrates one equation line numerically. integrate splits the range into equal panels, makes a
 * Simpson estimate for each and hands it to refine, which keeps splitting a panel into parts
 * subpanels while the finer estimate differs from the coarser one by more than that panel's share
 * of tol. Every sample goes through f, which passes x to the frame and counts evaluations against
 * the cap. status is shared by f, refine and integrate, and prepare must be called before
 * integrate so that frame, vars and line are set.
 */
package com.draverio.engineercal;

/*
 *
 * Definite integral of one line of a frame (the ∫ key, level 151), by adaptive Simpson's rule.
 *
 */

class RootFinder
{
	/**
	 * 0 = an evaluation of the line failed, 2 = the evaluation cap was reached (the estimate so far
	 * is returned), 1 = success.
	 */
	int status;

	final int panels;		// panels the range is first split into
	final double minWidth;	// a panel narrower than this is not split again
	final double tol;		// allowed error of the whole integral
	final int parts;		// parts a panel is split into when refined
	final int depth;		// most times a panel is refined
	EquationRenderer frame;
	SlotBank vars;
	int line;
	/**
	 * Reset by each integrate call; refine compares it with maxEvaluations before it samples.
	 */
	int evaluations;
	int maxEvaluations;

	RootFinder(int panels, double minWidth, double tol, int parts, int depth)
	{
		// At least one panel, and at least two parts per refinement so that each level really
		// splits its panel.
		this.panels = panels < 1 ? 1 : panels;
		this.minWidth = minWidth;
		this.tol = tol;
		this.parts = parts < 2 ? 2 : parts;
		this.depth = depth;
		this.status = 0;
	}

	// The integrand is line `line` of frame, with x given to its x nodes.
	void prepare(EquationRenderer frame, SlotBank vars, int line)
	{
		this.frame = frame;
		this.vars = vars;
		this.line = line;
	}

	// Integral of the line from xStart to xFinish.
	double integrate(int maxEvaluations, double xStart, double xFinish)
	{
		this.maxEvaluations = maxEvaluations;
		evaluations = 0;
		status = 1;
		double h = (xFinish - xStart) / panels;
		double sum = 0;
		// The left value of each panel is carried over from the previous panel's right end, which
		// saves one evaluation per panel.
		double fa = f(xStart);
		for (int k = 0; k < panels && status != 0; k++)
		{
			double a = xStart + k * h;
			// The last panel ends exactly at xFinish, so rounding in k * h cannot leave a gap at
			// the end.
			double b = (k == panels - 1) ? xFinish : a + h;
			double fm = f((a + b) / 2);
			double fb = f(b);
			// Each panel gets tol / panels; for example, tol 1e-6 over 4 panels allows 2.5e-7
			// each.
			sum += refine(a, b, fa, fm, fb, simpson(a, b, fa, fm, fb), tol / panels, depth);
			fa = fb;
		}
		// Any failed sample gives NaN, while status 2 still returns the sum reached so far.
		return status == 0 ? Double.NaN : sum;
	}

	// Value of the line at x; a failed evaluation sets status 0.
	private double f(double x)
	{
		// Once a failure is recorded, no further evaluations are made.
		if (status == 0)
			return Double.NaN;
		evaluations++;
		if (!frame.evaluate(vars, line, x))
		{
			status = 0;
			return Double.NaN;
		}
		return frame.getLineValues()[line].evaluate();
	}

	private static double simpson(double a, double b, double fa, double fm, double fb)
	{
		return (b - a) * (fa + 4 * fm + fb) / 6;
	}

	// Splits [a, b] into parts panels and refines each one whose estimate is still off by more than
	// its share of the tolerance. Simpson's error falls by parts^4 per split, hence the factor.
	private double refine(double a, double b, double fa, double fm, double fb, double whole, double eps, int left)
	{
		double h = (b - a) / parts;
		double[] x = new double[parts + 1];
		double[] fx = new double[parts + 1];
		double[] fmid = new double[parts];
		double[] s = new double[parts];
		double sum = 0;
		// 2 * parts bounds the new samples one refinement needs, so the coarser estimate is kept
		// if they could pass the cap.
		if (evaluations + 2 * parts > maxEvaluations)
		{
			if (status == 1)
				status = 2;
			return whole;
		}
		for (int k = 0; k <= parts; k++)
		{
			x[k] = (k == parts) ? b : a + k * h;
			// Both ends are reused, and when parts is even so is the middle node: with parts 2,
			// node 1 is the old midpoint, so only the two quarter points need new evaluations.
			if (k == 0)
				fx[k] = fa;
			else if (k == parts)
				fx[k] = fb;
			else if (2 * k == parts)
				fx[k] = fm;
			else
				fx[k] = f(x[k]);
		}
		for (int k = 0; k < parts; k++)
		{
			// With odd parts, the middle subpanel's midpoint is the old midpoint; parts 3 reuses
			// fm for subpanel 1.
			fmid[k] = (2 * k + 1 == parts) ? fm : f((x[k] + x[k + 1]) / 2);
			s[k] = simpson(x[k], x[k + 1], fx[k], fmid[k], fx[k + 1]);
			sum += s[k];
		}
		// With parts 2 the factor is 15, and sum + (sum - whole) / 15 is the extrapolated value
		// returned on acceptance.
		double factor = Math.pow(parts, 4) - 1;
		// Also accepts on failure or cap (status not 1), when the depth is spent or when the
		// subpanel is narrower than minWidth.
		if (status != 1 || left <= 0 || Math.abs(h) < minWidth || Math.abs(sum - whole) <= factor * eps)
			return sum + (sum - whole) / factor;
		sum = 0;
		for (int k = 0; k < parts; k++)
			sum += refine(x[k], x[k + 1], fx[k], fmid[k], fx[k + 1], s[k], eps / parts, left - 1);
		return sum;
	}
}
