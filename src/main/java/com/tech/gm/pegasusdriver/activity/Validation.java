/*
 * Runs the email verification step: the user types a six-digit code, one digit per field, and
 * sends it with an email address to AppConfig.validationEndpoint; a success reply opens Login and
 * closes this screen. A resend button asks the same endpoint for a new code and stays locked
 * during a 30-second countdown after each request. The number of resend requests is shared through
 * AppConfig.codeRequestCount and saved in preferences, so the limit of four holds across launches.
 * Both network calls show a progress layer while they run, hide it in every callback, and report
 * the server's message in a toast.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.utility.Functions;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import app.state.AppConfig;

public class Validation extends AppCompatActivity implements View.OnClickListener{
    /**
     * The six digit fields are read in order 1 to 6 by submitCode; emailInput supplies the address
     * sent with the code.
     */
    private EditText digit1Input,digit2Input,digit3Input,digit4Input,digit5Input,digit6Input,emailInput;
    Button submitButton,loginButton;
    private Button requestCodeButton;
    RelativeLayout progressLayout;
    private final String TAG = "MAXYMO_VALIDATION";
    /**
     * "none" marks that no address came with the intent, so the resend path reads emailInput
     * instead.
     */
    private String email = "none";
    /**
     * Stays null until the first countdown starts; startResendCountdown and onDestroy both check
     * for that.
     */
    CountDownTimer resendTimer;
    /**
     * Rebuilt from the fields on every submit, so this starting value is never sent.
     */
    String code = "000000";

    /**
     * Joins the six fields into one string and sends it only when it has at least six characters.
     */
    private void submitCode(){
        code = "";
        code += digit1Input.getText().toString();
        code += digit2Input.getText().toString();
        code += digit3Input.getText().toString();
        code += digit4Input.getText().toString();
        code += digit5Input.getText().toString();
        code += digit6Input.getText().toString();
        // With the third field left empty, "12" + "" + "456" gives "12456", five characters, so
        // the toast shows and nothing is sent.
        if(code.length() < 6){
            Toast.makeText(Validation.this,"Invalid code, please try again.",Toast.LENGTH_SHORT).show();
        }else{
            // The address comes from the text field, so an address edited after the screen opened
            // is the one checked.
            validateCode(code,emailInput.getText().toString());
        }
    }



    private void hideProgress(){
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * getSystemService may return null, so both keyboard helpers do nothing rather than fail.
     */
    private void hideKeyboard(EditText editText){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(null != imm)
        {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showKeyboard(EditText editText){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(null != imm){
            imm.showSoftInput(editText,0);
        }
    }

    /**
     * Asks the server to email a new code; an empty address stops before the progress layer or any
     * request.
     */
    private void requestValidationCode(String email){
        if(TextUtils.isEmpty(email)){
            showAlert("Please enter your email address");
            return;
        }

        showProgress();

        RequestParams params = new RequestParams();

        params.put("command", "getValidationCode");

        params.put("appVersion", "1.8.9.94");
        params.put("versionCode", String.valueOf(510));
        params.put("version", "1.8.9.94");
        params.put("email", email);


        AsyncHttpClient client = new AsyncHttpClient();
        // Allows 45 seconds before the request fails into onFailure.
        client.setTimeout(45000);

        // The handler is created on the main thread, so the library runs these callbacks there,
        // which lets them change views and show toasts.
        client.post(AppConfig.validationEndpoint, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
                Toast.makeText(Validation.this,error.toString(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgress();
                try {
                    // The reply must be a JSON object with a boolean "success" and a string
                    // "message"; a missing key or non-JSON body throws and falls to the generic
                    // toast below.
                    JSONObject data = new JSONObject(new String(responseBody));
                    boolean success = data.getBoolean("success");
                    Toast.makeText(Validation.this,data.getString("message"),Toast.LENGTH_LONG).show();
                    if(success){
                        // Restarts the countdown so the 30 seconds run from the server's reply;
                        // startResendCountdown cancels the one onClick already started.
                        startResendCountdown();
                    }
                } catch (Exception e) {
                    Toast.makeText(Validation.this,"An error has occurred, please try again!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Moves focus to the next digit when one is typed and back to the previous one when cleared.
    private void attachTextWatchers(){
        // Opens the screen with the first digit focused and the keyboard up.
        digit1Input.setFocusable(true);
        focusWithKeyboard(digit1Input);

        digit1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change that leaves text moves on, including replacing a digit already there,
                // not only the first keystroke.
                if(s.length() != 0){
                    focusWithKeyboard(digit2Input);
                }
            }

            // The first field has nothing before it, so clearing it keeps focus where it is.
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        digit2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0){
                    focusWithKeyboard(digit3Input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The step back is checked after the edit, on the emptied field: deleting the
                // digit in field 2 moves focus to field 1.
                if(s.length() == 0){
                    focusWithKeyboard(digit1Input);
                }
            }
        });

        digit3Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0){
                    focusWithKeyboard(digit4Input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0){
                    focusWithKeyboard(digit2Input);
                }
            }
        });

        digit4Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0){
                    focusWithKeyboard(digit5Input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0){
                    focusWithKeyboard(digit3Input);
                }
            }
        });

        digit5Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0){
                    focusWithKeyboard(digit6Input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0){
                    focusWithKeyboard(digit4Input);
                }
            }
        });

        digit6Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last field has no next field, so filling it hides the keyboard and leaves
                // the user to press submit.
                if(s.length() != 0){
                    hideKeyboard(digit6Input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0){
                    focusWithKeyboard(digit5Input);
                }
            }
        });
    }

    /**
     * Hides the progress layer first so the dialog never sits under a running spinner; the
     * dialog's OK button only closes it.
     */
    private void showAlert(String message){
        hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Maxymo Alert!");
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    private void showProgress(){
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the code and address for checking; both must be non-empty, and submitCode has already
     * required six characters of code.
     */
    private void validateCode(String code,String email){
        if(TextUtils.isEmpty(code) || TextUtils.isEmpty(email)){
            showAlert("All fields must be filled out.");
            return;
        }

        showProgress();

        RequestParams params = new RequestParams();

        params.put("command", "validate");

        params.put("appVersion", "1.8.9.94");
        params.put("versionCode", String.valueOf(510));
        params.put("version", "1.8.9.94");
        params.put("email", email);
        params.put("code",code);


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(45000);

        client.post(AppConfig.validationEndpoint, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
                Toast.makeText(Validation.this,error.toString(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgress();
                try {
                    JSONObject data = new JSONObject(new String(responseBody));
                    boolean success = data.getBoolean("success");
                    Toast.makeText(Validation.this,data.getString("message"),Toast.LENGTH_LONG).show();
                    if(success){
                        // Finishing after the switch removes this screen from the back stack, so
                        // Back from Login does not return here.
                        startActivity(new Intent(Validation.this,Login.class));
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(Validation.this,"An error has occurred, please try again!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Used by the digit watchers to move the cursor and keep the keyboard open on the new field.
     */
    public void focusWithKeyboard(final EditText editText) {
        editText.requestFocus();
        // The keyboard is asked for 200 ms later, after the focus change has been applied to the
        // field.
        editText.postDelayed(() -> showKeyboard(editText), 200);
    }

    /**
     * Locks the resend button and counts down 30 seconds, unlocking it at the end only while fewer
     * than four requests have been used.
     */
    public void startResendCountdown(){
        requestCodeButton.setClickable(false);
        // A countdown still running is replaced, not left to unlock the button early.
        if(resendTimer != null){
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are cut to whole seconds: 29,400 ms shows as 29.
                requestCodeButton.setText("Request new code (" + millisUntilFinished / 1000 +")");
            }

            public void onFinish() {
                // A count above 3 means four requests are used, so the button keeps its locked
                // state from the start of this method.
                if(AppConfig.codeRequestCount > 3){
                    requestCodeButton.setText("Request new code (Unavailable");
                }else{
                    requestCodeButton.setText("Request new code");
                    requestCodeButton.setClickable(true);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons; views are told apart by id.
        int viewId = v.getId();
        if(viewId == R.id.submit_btn){
            submitCode();
        }else if(viewId == R.id.login_btn){
            // Lets a user who already has an account skip validation.
            startActivity(new Intent(Validation.this,Login.class));
            finish();
        }else if(viewId == R.id.resend_code_btn){
            // At most four new codes may be requested; the count is persisted.
            if(AppConfig.codeRequestCount < 4){
                // Only a request that goes out (one with an address) uses up an attempt.
                if(!TextUtils.isEmpty(email.equals("none") ? emailInput.getText().toString() : email)){
                    // Counts 0 to 3 pass the check above; the fourth counted request raises it to
                    // 4, after which taps do nothing.
                    AppConfig.codeRequestCount += 1;
                }
                // The countdown starts before the request, so with an empty address the alert
                // shows and the button still locks for 30 seconds.
                startResendCountdown();
                if(!email.equals("none")){
                    requestValidationCode(email);
                }else{
                    requestValidationCode(emailInput.getText().toString());
                }
                // Saved under "newCodeSent" on every accepted tap, even when the count did not
                // change.
                SharedPreferences.Editor editor = AppConfig.preferences.edit();
                editor.putInt("newCodeSent", AppConfig.codeRequestCount);
                editor.apply();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.validation);

        // The resend count is kept in the settings, which a new user reaching here has not loaded.
        if (AppConfig.preferences == null) {
            new Functions().loadSettings(this);
        }

        digit1Input = findViewById(R.id.input1);
        digit2Input = findViewById(R.id.input2);
        digit3Input = findViewById(R.id.input3);
        digit4Input = findViewById(R.id.input4);
        digit5Input = findViewById(R.id.input5);
        digit6Input = findViewById(R.id.input6);
        emailInput = findViewById(R.id.emailInput);

        // Must run after the digit fields are found, since the watchers and the first focus use
        // them.
        attachTextWatchers();


        progressLayout = findViewById(R.id.progress_layout);


        submitButton = findViewById(R.id.submit_btn);
        loginButton = findViewById(R.id.login_btn);
        requestCodeButton = findViewById(R.id.resend_code_btn);

        submitButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        requestCodeButton.setOnClickListener(this);

        // An address passed with the intent fills the field and replaces "none", so resends use
        // it.
        final Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            email = bundle.getString("email");
            emailInput.setText(email);
        }

        // The button starts locked; it unlocks only when a countdown finishes, and never once four
        // requests are used.
        requestCodeButton.setClickable(false);
        if (AppConfig.codeRequestCount > 3) {
            requestCodeButton.setText("Request new code (Unavailable");
        } else {
            startResendCountdown();
        }

        // Back closes this screen instead of any default handling.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown once the screen is gone; it runs on while the user is away, so the
        // button unlocks on time. The timer is null if no countdown ever started.
        if(resendTimer != null){
            resendTimer.cancel();
        }
    }
}
