/*
 * Draws coalescence times for a population whose relative size changes exponentially, reaching
 * ratio at ExpTime and staying at ratio afterwards. parameterChanged copies the four parameters
 * into fields, and simulateCoalescenceTime reads them to fill times with cumulative event times.
 * It falls back to the constant-size parent method when ratio is within 0.001 of 1.
 */
package fenlenor.process;

import fenlenor.parameter.Exponential;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;

/**
 * ExponentialChange <br>
 * Changes the size of the population exponentially.  <br>
 */

public class ExponentialChange extends SimpleFenlenor
{
	private double ExpTime = 0.0;
	private double ratio = 1.0;

	static final String parameters[] =
	{
		"SampleSize",
		"Theta",
		"Exponential.ChangeTime",
		"Exponential.NRatio"
	};

	public ExponentialChange()
	{
		// Initialize the ParameterSet between the Simulator and its Constructors and it descendents.
		pset.clear();

		pset.allowParameter(parameters);

		setParameter(new SampleSize(10));
		setParameter(new Theta(1.0));

		setParameter(new Exponential.ChangeTime(0.1));
		setParameter(new Exponential.NRatio(0.1));
	}

	/**
	 * Handles parameter changes
	 */
	public void parameterChanged(ParameterEvent e)
	{
		final Parameter parameter = (Parameter) e.getSource();

		if (parameter.getName().equals("SampleSize")) {
			setSampleSize(((Integer) parameter.getValue()).intValue());
			return;
		}

		if (parameter.getName().equals("Theta")) {
			theta = ((Double) parameter.getValue()).doubleValue();
			return;
		}
		 
		if (parameter.getName().equals("Exponential.ChangeTime")) {
			ExpTime = ((Double) parameter.getValue()).doubleValue();
			return;
		}

		if (parameter.getName().equals("Exponential.NRatio")) {
			ratio = ((Double) parameter.getValue()).doubleValue();
			return;
		}
	}

	protected void simulateCoalescenceTime()
	{
		if (times.length <= eventCount) times = new double[eventCount+1];
		if (Math.abs(1-ratio) < 0.001) { super.simulateCoalescenceTime(); return;}

		// c is chosen so that exp(-c*ExpTime) = ratio. Example: ratio 0.1 and ExpTime 0.1 give c ≈
		// 23.03, so the rate multiplier exp(c*t) reaches 10 at ExpTime.
		double c = -Math.log(ratio)/ExpTime;		
		double u, tt = 0.0, bound; 
		for (int n = nseq, num = 1; n > 1; n--, num++) {
			u = 1-rn.nextDouble();
			// With c < 0 (ratio > 1) the total hazard is finite, so a draw below bound would never
			// coalesce; u is rescaled into [bound, 1] so that the inversion below has a solution.
			if ( c < 0 && tt < ExpTime) {			
				bound = Math.exp(Math.exp(c*tt)*n*(n-1)/c);
				u = bound + u*(1-bound);
				if (debug) System.out.print("n="+n+" bound="+bound);				
			}
			
			u = -Math.log(u)/(n*(n-1));
			if (debug) System.out.print(" U="+u);
			if ( tt < ExpTime) {
				while (true) {
					// Solves (exp(c*T) - exp(c*tt))/c = u for the absolute time T; a NaN result
					// triggers a fresh draw.
					times[num] = Math.log(Math.exp(c*tt)+c*u )/c;
					if (!Double.isNaN(times[num])) break;
					u = -Math.log(1-rn.nextDouble())/(n*(n-1));
				}
				// An event past ExpTime is redrawn from ExpTime at the constant size ratio, that
				// is, at rate n(n-1)/ratio.
				if (times[num] > ExpTime)
						times[num] = ExpTime-ratio*Math.log(1-rn.nextDouble())/(n*(n-1));
				double next = times[num];
				times[num] = next - tt;
				tt = next;
			} else {
				// Past ExpTime the size is constant, so the unit-size waiting time is scaled by
				// ratio.
				times[num] = u*ratio;
				tt += times[num];
			}
			if (debug) System.out.println(" time="+times[num] +" tt="+tt);
		}
		u = 1.0;
		times[0] = 0.0;
		// Turns the intervals into cumulative times; u is 1, so they are not rescaled.
		for (int i = 1; i <= eventCount; i++) {
			times[i] = times[i]/u;
			times[i] += (i == 1 ? 0 :times[i-1]);
		}
	}

}
