/*
 * Lets the user redeem a corporate license code and shows whether the app is licensed. A click on
 * the register button sends the entered text to the server as a Volley request. A code-200 reply
 * stores the returned config in AppConfig; other replies and network errors show a dialog.
 * refreshLicenseState switches between the unlicensed and licensed layouts on every onStart and
 * whenever a local APP_CONFIG_CHANGED broadcast arrives. A config stored here or elsewhere
 * therefore updates the screen. The lr field marks a request in flight and blocks a second one.
 */
package com.tordemex.tablet.library.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.requests.ApiRequests;
import com.tordemex.tablet.library.storage.RequestQueueHolder;

import java.util.Objects;

import org.json.JSONObject;

public class CorporateLicenseFragment extends Fragment implements View.OnClickListener {
    private View normalStateView;
    private View registerStateView;
    private TextView licenseStatusTextView;
    private ImageView brandImageView;
    /**
     * Non-null only while a redeem request is pending. Both the response and the error callbacks
     * set it back to null.
     */
    private JsonObjectRequest lr = null;

    public static CorporateLicenseFragment newInstance() {
        return new CorporateLicenseFragment();
    }

    private void showDialog(String message) {
        Context dialogContext = this.getContext();
        // Throws a NullPointerException when the fragment has no context, for example after it is
        // detached.
        Objects.requireNonNull(dialogContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The OK button only dismisses the dialog.
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private ProgressBar progressBar;
    private void redeemLicense(String code) {
        // Empty or null text is rejected before the spinner is shown or any request is made.
        if(TextUtils.isEmpty(code))
        {
            Log.e("APP","COD IST EMPTY..");
            return;
        }

        // A tap while a request is pending is ignored, so only one redeem runs at a time.
        if(lr != null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        lr = ApiRequests.createLicenseRedeemRequest(this.getContext(), code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("APP", "RESPONSE: " + response.toString(4));
                } catch(Exception e) {
                    // just ignore
                }
                // optInt returns 0 when code is missing, which falls through to the generic
                // failure dialog.
                if(response.optInt("code") == 200) {
                    JSONObject configJSON = response.optJSONObject("config");
                    // A 200 reply without a config object, or one that leaves AppConfig
                    // unlicensed, shows no dialog. The spinner is still hidden below.
                    if(configJSON != null) {
                        AppConfig.getInstance(CorporateLicenseFragment.this.getContext()).setConfig(configJSON);
                        // Success is judged from AppConfig after the config is stored, not from
                        // the reply itself.
                        if(AppConfig.getInstance(CorporateLicenseFragment.this.getContext()).isLicensed()) {
                            CorporateLicenseFragment.this.showDialog(CorporateLicenseFragment.this.getString(R.string.license_code_activated));
                        }
                    }
                }
                else {
                    if(response.optInt("code") == 400) {
                        CorporateLicenseFragment.this.showDialog(CorporateLicenseFragment.this.getString(R.string.license_code_invalid));
                    }
                    else {
                        CorporateLicenseFragment.this.showDialog(CorporateLicenseFragment.this.getString(R.string.license_redeem_request_failed));
                    }
                }
                // Cleared after handling so that a new code can be sent.
                lr = null;
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CorporateLicenseFragment.this.showDialog(CorporateLicenseFragment.this.getString(R.string.license_redeem_request_failed));
                lr = null;
                progressBar.setVisibility(View.GONE);
            }
        });
        if(lr != null) {
            // The request is queued only when the factory returned one.
            RequestQueueHolder.getInstance(getContext()).addToRequestQueue(lr);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshLicenseState();
    }

    /**
     * Stays registered for the fragment's whole life, from onCreate to onDestroy, not only while a
     * view exists.
     */
    private BroadcastReceiver brConfig = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLicenseState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(brConfig, new IntentFilter("com.tordemex.tablet.broadcast.APP_CONFIG_CHANGED"));
    }
    private Button registerButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_corporateapp, container, false);
        normalStateView = fragmentView.findViewById(R.id.normalStateView);
        registerButton = (Button)fragmentView.findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(this);

        licenseEditText = (EditText)fragmentView.findViewById(R.id.licenseEditText);

        registerStateView = fragmentView.findViewById(R.id.registerStateView);
        licenseStatusTextView = (TextView)fragmentView.findViewById(R.id.licenseStatusTextView);
        brandImageView = (ImageView)fragmentView.findViewById(R.id.brandImageView);
        progressBar = (ProgressBar)fragmentView.findViewById(R.id.activityIndicator);
        progressBar.setVisibility(View.GONE);
        return fragmentView;
    }

    /**
     * When licensed, the view named normalStateView is hidden and registerStateView is shown with
     * the brand title and license code. optString gives an empty string where either is missing.
     * Otherwise the opposite pair is shown. It uses the views found in onCreateView.
     */
    private void refreshLicenseState() {
        AppConfig config = AppConfig.getInstance(this.getContext());
        if(config.isLicensed()) {
            normalStateView.setVisibility(View.GONE);
            registerStateView.setVisibility(View.VISIBLE);
            JSONObject brand = config.getBrand();
            JSONObject license = config.getLicense();
            String text = getString(R.string.license_info, brand.optString("title"), license.optString("code"));
            licenseStatusTextView.setText(text);
            int resId = config.getBrandImageResource();
            // A resource id of 0 or less means there is no brand image, and the current image is
            // left as it is.
            if(resId > 0) {
                brandImageView.setImageResource(resId);
            }
        }
        else {
            normalStateView.setVisibility(View.VISIBLE);
            registerStateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(brConfig);
    }
    private EditText licenseEditText;
    @Override
    public void onClick(View v) {
        // Only the register button starts a redeem through this listener.
        if(v.equals(registerButton)) {
            String regText = licenseEditText.getText().toString();
            redeemLicense(regText);
        }
    }
}
