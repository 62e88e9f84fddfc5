/**
 * Frame timers driven by System.currentTimeMillis. calculatorTime keeps an even average rate by
 * carrying the overshoot: with space 100, a fire at 130 ms makes the next fire come 70 ms later.
 * calculatorSpace instead restarts timing from its next call, and both methods share the same
 * fields.
 */
public class Calculagraph {
	private boolean start = true;
	private long startTime;
	private long currentTime;
	private long remainder;

	public boolean calculatorTime(int space) {
		if (start) {
			startTime = System.currentTimeMillis();
			start = false;
		}
		currentTime = System.currentTimeMillis();
		if (currentTime - startTime + remainder >= space) {
			remainder = (currentTime - startTime) + remainder - space;
			startTime = currentTime;
			return true;
		}
		return false;
	}

	public boolean calculatorSpace(int space) {
		if (start) {
			startTime = System.currentTimeMillis();
			start = false;
		}
		currentTime = System.currentTimeMillis();
		if (currentTime - startTime >= space) {
			restart();
			return true;
		}
		return false;
	}

	public void restart() {
		startTime = 0;
		currentTime = 0;
		remainder = 0;
		start = true;
	}
}
