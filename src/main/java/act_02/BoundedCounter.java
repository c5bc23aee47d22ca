package act_02;

public final class BoundedCounter {
	short value;
	short max;
	short spare;

	final int addClamped(int amount) {
		this.value += amount;
		// Results are clamped to 0..max; a max of 0 means no upper limit.
		if (this.value <= 0) {
			this.value = 0;
		}
		if (this.max != 0 && this.value >= this.max) {
			this.value = this.max;
		}
		return this.value;
	}

	final int addNonNegative(int amount) {
		// A negative amount is applied only when value is at least its size.
		if (amount >= 0 || this.value >= -amount) {
			this.value += amount;
		}
		if (this.max != 0 && this.value >= this.max) {
			this.value = this.max;
		}
		return this.value;
	}
}
