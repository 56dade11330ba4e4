package app.reflect;

/***
 * 静默的抛异常，利用泛型来抛checked exception
 */
public final class SneakyThrow {

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
		throw (T)t;
	}
	
	// throws t without declaring it; never actually returns
	public static Exception sneakyThrow(Throwable t) {
		// T is inferred as RuntimeException, and the erased cast never checks.
		throwUnchecked(t);
		// Unreachable; callers may write "throw sneakyThrow(e)".
		return null;
	}
}
