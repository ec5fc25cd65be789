package store;

import java.util.Date;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

/**
 * Stand-in for the in-app store behind gdx-pay (Google Play billing can't be reached here). It keeps
 * the observer and the offers of the last install and answers unpaid: a purchase is cancelled, a
 * restore finds nothing, and no store tells it a price, so every offer's information is
 * Information.UNAVAILABLE. Only a test's own call to answerPaid makes a purchase of an installed
 * offer go through.
 */
public class BillingStandIn implements PurchaseManager {
	private PurchaseObserver observer;
	private PurchaseManagerConfig config;
	private boolean paid;
	private int orders;

	/** For tests only: from now on a purchase of an installed offer is paid. */
	public void answerPaid() {
		paid = true;
	}

	@Override
	public String storeName() {
		return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
	}

	/**
	 * autoFetchInformation is ignored; the Google Play manager fetches offer details when it is
	 * true.
	 */
	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
		this.observer = observer;
		this.config = config;
		Gdx.app.log("Billing", "installed with " + config.getOfferCount() + " offers; nothing is charged here");
		// Called at once on the caller's thread; the Google Play manager calls it only after its
		// billing connection is set up.
		observer.handleInstall();
	}

	@Override
	public boolean installed() {
		return observer != null;
	}

	@Override
	public void dispose() {
		observer = null;
		config = null;
	}

	@Override
	public void purchase(String identifier) {
		if (!installed()) {
			Gdx.app.log("Billing", "purchase of " + identifier + " before install");
			return;
		}
		if (config.getOffer(identifier) == null) {
			observer.handlePurchaseError(new IllegalArgumentException("no offer " + identifier + " is installed"));
			return;
		}
		if (!paid) {
			Gdx.app.log("Billing", "purchase of " + identifier + " cancelled: the stand-in takes no payment");
			observer.handlePurchaseCanceled();
			return;
		}
		Transaction transaction = new Transaction();
		transaction.setIdentifier(identifier);
		transaction.setStoreName(storeName());
		transaction.setOrderId("stand-in-" + ++orders);
		transaction.setPurchaseTime(new Date());
		observer.handlePurchase(transaction);
	}

	@Override
	public void purchaseRestore() {
		if (installed()) observer.handleRestore(new Transaction[0]);
	}

	@Override
	public Information getInformation(String identifier) {
		return Information.UNAVAILABLE;
	}
}
