package cardscan;

/**
 * Listener to be implemented by Activities wanting to be notified when a credit card is recognized.
 * @see CardScanner
 */
public interface CardScanListener {

	/**
	 * event handler for credit card number recognized
	 * @param number the credit card number
	 * @param date the credit card expiration date
	 */
	void onCardResult(String number, String date);
}
