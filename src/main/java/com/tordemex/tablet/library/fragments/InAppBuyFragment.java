/*
 * Runs the subscription shop screen. onCreate creates a PurchaseManager, registers this fragment
 * as its listener and loads the product rows from a raw JSON resource. The RecyclerView rows come
 * from that JSON and are filled with Play titles and prices once querySubscriptions gets a
 * response. refreshShopState redraws the instance id, the current subscription and what is
 * visible; onCreateView, onStart, onPurchasesSynced, a local broadcast and prepareShopData all
 * call it. A row click goes to purchaseSku, which passes the old purchase to launchPurchase when a
 * different sku is current. The listener is removed in onDestroy and the receiver unregistered in
 * onDestroyView.
 */
package com.tordemex.tablet.library.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.EnvironmentConfig;
import com.tordemex.tablet.library.data.PurchaseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment that allows the user to view the available skus and buy the ones he wants. This uses a {@link RecyclerView} to show the in app products.
 */
public class InAppBuyFragment extends Fragment implements PurchaseManager.PurchaseListener {

	/**
	 * Null until onCreateView, which is why refreshShopState returns early without it.
	 */
	private TextView subscriptionText;
	/**
	 * Shows the device token; a click copies its whole text to the clipboard.
	 */
	private TextView instanceIdText;
	private ProgressBar progressBar;
	private RecyclerView recyclerView;
	private SkuAdapter skuAdapter;
	private View manageButton;
	private PurchaseManager billingManager;
	/**
	 * Play details for the queried skus; null until the first successful response, and
	 * findSkuDetails returns null until then.
	 */
	private List<SkuDetails> skuDetailsList;
	/**
	 * The rows of the list; after onCreate it is never null, but it is empty when reading or
	 * parsing failed.
	 */
	private JSONArray productsArray;
	/**
	 * Set by refreshShopState only when the app config holds a valid subscription; its product_id
	 * marks the bold row and picks the purchase to replace.
	 */
	private JSONObject currentPurchase = null;

	@Override
	public void onStart() {
		super.onStart();
		// Shop data is prepared only when the billing client response code is not -1; the state is
		// refreshed either way.
		if (billingManager.getBillingManager().getBillingClientResponseCode() != -1) {
			prepareShopData();
		}
		refreshShopState();
	}

	@Override
	public void onPurchasesSynced() {
		refreshShopState();
	}

	/**
	 * Refreshes the shop state on the app-config-changed broadcast. It is registered in onCreateView and
	 * unregistered in onDestroyView.
	 */
	private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshShopState();
		}
	};

	@Override
	public void onStateRefreshed() {
		Log.e("APP", "billingManagerIsReady");
		prepareShopData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("APP", "InAppBuyFragment onCreate ");
		// The listener added here is removed in onDestroy.
		billingManager = new PurchaseManager(getActivity());
		billingManager.addListener(this);

		// Load the product list from the raw json resource.
		InputStream inS = getResources().openRawResource(R.raw.iabitems);
		Writer writer = new StringWriter();
		// The whole resource is read as UTF-8 in chunks of up to 1024 characters.
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(inS, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			String jsonString = writer.toString();
			// The expected shape is an object whose "products" object holds an "android" array of
			// items with "id" and "runtime".
			JSONObject configurationObject = new JSONObject(jsonString);

			JSONObject products = configurationObject.getJSONObject("products");

			// pick the product list of the android platform
			productsArray = products.getJSONArray("android");
		} catch (IOException | JSONException ex) {
			ex.printStackTrace();
		} finally {
			try {
				inS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A read or parse error leaves the array null; an empty array keeps getItemCount and
		// querySubscriptions working.
		if (productsArray == null) {
			productsArray = new JSONArray();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.iab_layout, container, false);
		progressBar = view.findViewById(R.id.iab_pb);
		subscriptionText = view.findViewById(R.id.iab_current_subscription);
		instanceIdText = view.findViewById(R.id.instance_info_textview);
		instanceIdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("APP", "TONG");
				ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				// The copied text is the formatted string, label included, not just the token.
				ClipData clip = ClipData.newPlainText("instance id", instanceIdText.getText().toString());
				clipboard.setPrimaryClip(clip);
			}
		});
		recyclerView = view.findViewById(R.id.iab_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		skuAdapter = new SkuAdapter();
		recyclerView.setAdapter(skuAdapter);

		manageButton = view.findViewById(R.id.iab_manage_btn);
		manageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String manageUrl;
				// With a current purchase the link carries its product_id and the package name;
				// otherwise the general subscriptions page opens.
				if (InAppBuyFragment.this.currentPurchase != null) {
					manageUrl = "https://play.google.com/store/account/subscriptions?sku=" + InAppBuyFragment.this.currentPurchase.optString("product_id") + "&package="
							+ InAppBuyFragment.this.getContext().getPackageName();
				} else {
					manageUrl = "http://play.google.com/store/account/subscriptions";
				}
				try {
					// When no app can open the link, ActivityNotFoundException is caught and the
					// click does nothing.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(manageUrl));
					InAppBuyFragment.this.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					// Do nothing
				} 
			}
		});

		// Registered on every view creation and paired with the unregister in onDestroyView.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(purchaseReceiver, new IntentFilter("com.tordemex.tablet.broadcast.APP_CONFIG_CHANGED"));
		refreshShopState();
		return view;
	}

	/**
	 * Query available skus form PlayStore.
	 */
	private void querySubscriptions() {
		List<String> skuList = new ArrayList<>();
		
		// The query list is every JSON id plus one fixed all-content id, all as the "subs" type.
		for (int i = 0; i < productsArray.length(); i++) {
			JSONObject po = productsArray.optJSONObject(i);
			String id = po.optString("id");
			skuList.add(id);
		}
		
		skuList.add("com.tordemex.pauliuniversal.abo.allcontent");

		billingManager.getBillingManager().querySkuDetailsAsync("subs", skuList, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult response, List<SkuDetails> skuDetailsArrayList) {
				// Only response code 0 on an attached fragment updates the list; otherwise rows
				// keep their JSON titles and the progress bar stays visible.
				if (response.getResponseCode() == 0 && isAdded()) {
					skuDetailsList = skuDetailsArrayList;
					skuAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Linear search by sku id; null for an empty id or before details have arrived.
	 */
	private SkuDetails findSkuDetails(String id) {
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		if (skuDetailsList == null) {
			return null;
		}
		for (SkuDetails detail : skuDetailsList) {
			if (detail.getSku().equals(id)) {
				return detail;
			}
		}
		return null;
	}

	/**
	 * When the billing manager is ready, queries the available skus and the purchases; otherwise only refreshes the shop state.
	 */
	private void prepareShopData() {
		// When billing is not ready the shop is only redrawn, which hides the list.
		if (!billingManager.getBillingManager().isReady()) {
			refreshShopState();
		} else {
			querySubscriptions();
			Log.e("APP", "prepareShopDataWhenBillingManagerIsReady will fetchPurchases();");
			// Purchases are fetched right after the sku query is started.
			billingManager.getBillingManager().fetchPurchases();
		}
	}

	private void purchaseSku(final String sku) {
		if (TextUtils.isEmpty(sku)) {
			return;
		}
		SkuDetails details = findSkuDetails(sku);
		// A row clicked before its details arrived does nothing.
		if (details == null) {
			return;
		}
		// With current sku "a" and a click on "b", the purchase of "a" is passed so it can be
		// replaced; a click on "a" itself passes null.
		Purchase oldPurchase = null;
		if (currentPurchase != null) {
			String oldSku = currentPurchase.optString("product_id");
			if (!details.getSku().equals(oldSku)) {
				oldPurchase = billingManager.getBillingManager().getPurchase(oldSku);
			}
		}
		billingManager.launchPurchase(details, oldPurchase);
	}

	/**
	 * Shows the instance id and the current subscription with its expiry date in {@link #subscriptionText},
	 * or that subscriptions are not available.
	 */
	private void refreshShopState() {
		if (instanceIdText != null) {
			String iid = "";
			instanceIdText.setText(iid);
			// The token is read from the environment preferences, "" when it is absent.
			iid = EnvironmentConfig.getPreferences(getContext()).getString("env_device_token", "");
			instanceIdText.setText(getString(R.string.instance_id, iid));
		}
		// Called from onStart, listeners and the receiver. Without the views built in onCreateView it stops here.
		if (subscriptionText == null) {
			Log.e("APP", "there is no subscriptionTextView");
			return;
		}
		// Reset before the state is derived again, so a lapsed subscription clears the mark.
		subscriptionText.setText(R.string.iab_notavailable);
		currentPurchase = null;
		// When billing is not ready the progress bar, list and manage button are all hidden.
		if (!billingManager.getBillingManager().isReady()) {
			Log.e("APP", " NO SUBSCRPTIONS");
			subscriptionText.setText(R.string.iab_notavailable);
			progressBar.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			manageButton.setVisibility(View.GONE);
		} else {
			subscriptionText.setText(R.string.iab_no_subscription);
			recyclerView.setVisibility(View.VISIBLE);
			manageButton.setVisibility(View.VISIBLE);
			JSONObject configuration = AppConfig.getInstance(getContext()).getCurrentSubscription();
			if (configuration != null && AppConfig.getInstance(getContext()).isSubscriptionValid(configuration)) {
				currentPurchase = configuration;
				String title = configuration.optString("title");
				// "expires" holds seconds and Date needs milliseconds, so 86400 becomes 86400000.
				Date expirationDate = new Date(configuration.optLong("expires") * 1000);
				String text = getString(R.string.iab_current_subscription_info, title, DateFormat.getDateInstance(DateFormat.SHORT).format(expirationDate));
				subscriptionText.setText(text);
			}
			// Rebinds the rows so the bold mark follows the new currentPurchase.
			skuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		if (billingManager != null) {
			billingManager.removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(purchaseReceiver);
	}

	private class SkuViewHolder extends RecyclerView.ViewHolder {
		private final TextView titleView;
		private final TextView priceView;

		public SkuViewHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.iab_item_title);
			priceView = v.findViewById(R.id.iab_item_price);
		}
	}

	private class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> {

		@Override
		public int getItemCount() {
			// The row count comes from the JSON, so products Play does not return still show, with
			// the runtime title and an empty price.
			return productsArray.length();
		}

		@Override
		public void onBindViewHolder(SkuViewHolder holder, int position) {
			JSONObject po = productsArray.optJSONObject(position);
			final String productId = po.optString("id");
			// "runtime" is the title until Play details for this id arrive.
			String title = po.optString("runtime");
			String price = "";
			SkuDetails details = findSkuDetails(productId);
			if (details != null) {
				title = details.getTitle();
				price = details.getPrice();
			}
			boolean isSubscribed = false;
			// A row is bold when its id equals the product_id of the current subscription.
			if(currentPurchase != null && productId.equals(currentPurchase.optString("product_id"))) {
				isSubscribed = true;
			}
			holder.titleView.setTypeface(null, isSubscribed ? Typeface.BOLD : Typeface.NORMAL);
			holder.priceView.setTypeface(null, isSubscribed ? Typeface.BOLD : Typeface.NORMAL);
			holder.titleView.setText(title);
			holder.priceView.setText(price);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// productId is captured per bind, so each row buys its own sku.
					purchaseSku(productId);
				}
			});
		}

		@Override
		public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new SkuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iab_item, parent, false));
		}
	}
}
