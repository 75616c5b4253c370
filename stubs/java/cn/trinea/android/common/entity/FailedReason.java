/*
 * Stand-in for Trinea android-common's cn.trinea.android.common.entity.FailedReason, which can't
 * be had here: why an image could not be had (its type and a non-null cause).
 */
package cn.trinea.android.common.entity;

public class FailedReason {

	public enum FailedType {
		ERROR_IO, ERROR_OUT_OF_MEMORY, ERROR_UNKNOWN
	}

	private final FailedType type;
	private final Throwable throwable;

	public FailedReason(FailedType type, Throwable throwable) {
		this.type = type;
		this.throwable = throwable == null ? new Exception(String.valueOf(type)) : throwable;
	}

	public FailedType getFailedType() {
		return type;
	}

	public Throwable getCause() {
		return throwable;
	}

	@Override
	public String toString() {
		return type + ": " + throwable;
	}
}
