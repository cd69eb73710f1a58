/*
 * Serves as the start screen: the start button opens QuestionActivity marked as a first entry, so
 * that activity builds a fresh shuffled test. Two billing listeners are installed before the
 * inherited onCreate runs. If the inventory reports question_pack_1 as owned, or a purchase of
 * that SKU succeeds, the footer image is swapped to the logo. Orientation is locked by screen size
 * class.
 */
package co.nz.melrolio.drivers.licence.test;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import co.nz.melrolio.drivers.licence.test.util.IabHelper;
import co.nz.melrolio.drivers.licence.test.util.IabResult;
import co.nz.melrolio.drivers.licence.test.util.Inventory;
import co.nz.melrolio.drivers.licence.test.util.Purchase;
import co.nz.melrolio.drivers.license.test.R;

public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, so the field already holds this listener when the
		// inherited onCreate runs. A failed query returns early and leaves
		// question_pack_1_purchased unchanged.
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isFailure()) {
					return;
				} else {
					Log.i("Drivers Licence", "we have queried inventory");
				}

				if(inv.hasPurchase("question_pack_1"))
				{
					Log.i("Drivers Licence", "we have purchased this item");
					question_pack_1_purchased = true;
					hideQuestionPurchaseButton();
				}

			}
		};

		// Callback for when a purchase is finished
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			// Only a successful question_pack_1 purchase changes the screen. Unlike the inventory
			// path, this path does not set question_pack_1_purchased.
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

				if (result.isFailure()) {
					Log.d("Drivers Licence",
							"Error purchasing: " + result);
					return;
				} else if (purchase.getSku().equals("question_pack_1")) {
					Log.d("Drivers Licence",
							"Purchased: " + result);
					hideQuestionPurchaseButton();
				}
			}
		};

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		setOrientation();
	}

	private void setOrientation() {
		// Large and xlarge screens count as tablets and get landscape.
		boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Force landscape for tablets only
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void onClickStartQuestionActivity(View view) {
		Intent questionIntent = new Intent(this, QuestionActivity.class);
		// FIRST_ENTRY true makes QuestionActivity load and shuffle the question files instead of
		// reading a list passed in the intent.
		questionIntent.putExtra(QuestionActivity.FIRST_ENTRY, true);
		startActivity(questionIntent);
	}

	private void hideQuestionPurchaseButton() {
		ImageView imgHide = findViewById(R.id.img_footer);
		// Swaps the footer image to the logo rather than hiding the view.
		imgHide.setImageResource(R.drawable.logo);
	}

}
