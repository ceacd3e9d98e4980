package premium;

/**
 * Stand-in for the purchase check (the billing library's premium status). Nothing here talks to a
 * store, so the app always runs unpaid; only a test's own call may set premium.
 */
public class PremiumStatus {

    public static boolean premium = false;

    /**
     * Would read the purchase state from the store; the stand-in keeps the app unpaid.
     */
    public static void load() {
    }
}
