/*
 * Runs a multi-page setup wizard in one activity, in which every step is a view in a single layout
 * and only the current one is visible. onCreate loads the EULA text from a raw resource, binds the
 * widgets, fills the fields from the "dradavan_config" preferences and attaches a listener object
 * to each control before it opens the first page. Page changes go through showPage, which records
 * currentPage so that onBackPressed can step back one page. The EULA checkbox is enabled only
 * after checkEulaScrolledToEnd finds that the scroll view cannot move further down. The
 * one-time-code step sends its request off the UI thread and runs a single resend countdown, which
 * onDestroy cancels.
 */
package dev.dradavan.app;

import app.dialer.Country;

import kotlin.io.CloseableKt;

import app.dialer.CheckedChangeListener;
import app.dialer.ThemeUtils;
import app.dialer.ScrollListener;
import app.dialer.SetupWizardClickListener;
import app.dialer.SetupWizardTask;
import app.dialer.CallHistoryAdapter;
import app.dialer.LayoutListener;
import app.dialer.ResendTimer;
import app.dialer.CountryCodes;

import kotlin.text.Charsets;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import runtime.AppRuntime;

public final class SetupWizardActivity extends AppCompatActivity {

    /** Intent extra: when set, the wizard starts directly at the phone number page. */
    private static final String EXTRA_MODE_CHANGE_NUMBER = "dev.dradavan.app.EXTRA_MODE_CHANGE_NUMBER";

    /**
     * These values are indexes into pages in the order it is built in onCreate; the alias, server
     * and finish pages (indexes 4 to 6) have no named constant.
     */
    private static final int PAGE_WELCOME = 0;
    private static final int PAGE_EULA = 1;
    private static final int PAGE_PHONE_NUMBER = 2;
    private static final int PAGE_OTP_REQUESTED = 3;

    /**
     * Holds seven page views in their wizard order, so a page number is simply a position in this
     * list.
     */
    public List<View> pages;
    public ScrollView eulaScroll;
    public TextView eulaScrollHint;
    public CheckBox eulaAcceptCheckbox;
    public Button eulaAgreeButton;

    /**
     * Set once and never cleared, so once the end of the EULA has been reached, later scroll or
     * layout checks do nothing.
     */
    public boolean eulaScrolledToEnd;
    public Spinner countrySpinner;
    public EditText phoneNumberInput;
    public TextView otpTargetNumberText;
    public Button otpSendButton;
    public EditText otpCodeInput;
    public Button otpVerifyButton;
    public Button otpResendButton;
    public TextView otpStatusText;
    public EditText aliasInput;
    public EditText serverHostInput;
    public TextView finishStatusText;

    /**
     * The index of the visible page; showPage sets it and the back handling reads it.
     */
    public int currentPage;
    public String pendingNumber;   // number the code is sent to
    public boolean changeNumberMode;  // skip welcome/EULA steps
    /**
     * The running resend countdown, or null; it is replaced on every restart and cancelled first
     * so that only one timer ticks at a time.
     */
    public CountDownTimer resendTimer;

    @Override
    public void onCreate(Bundle bundle) {
        // This runs before super.onCreate and setContentView, so whatever it applies is already in
        // place when the layout is inflated.
        ThemeUtils.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_setup_wizard);

        changeNumberMode = getIntent().getBooleanExtra(EXTRA_MODE_CHANGE_NUMBER, false);

        pages = CollectionsKt.listOf(new View[]{
                findViewById(R.id.page_welcome),
                findViewById(R.id.page_eula),
                findViewById(R.id.page_phone),
                findViewById(R.id.page_otp),
                findViewById(R.id.page_alias),
                findViewById(R.id.page_server),
                findViewById(R.id.page_finish)
        });

        eulaScroll = (ScrollView) findViewById(R.id.eula_scroll);
        eulaScrollHint = (TextView) findViewById(R.id.eula_scroll_hint);
        eulaAcceptCheckbox = (CheckBox) findViewById(R.id.eula_accept);
        eulaAgreeButton = (Button) findViewById(R.id.eula_agree);

        TextView tvEulaText = (TextView) findViewById(R.id.eula_text);
        // Closing the reader also closes this stream, because each reader wrapper closes the
        // stream beneath it.
        InputStream eulaStream = getResources().openRawResource(R.raw.eula);
        try {
            Reader reader = new BufferedReader(new InputStreamReader(eulaStream, Charsets.UTF_8), 8192);
            String eulaText;
            try {
                StringWriter eulaWriter = new StringWriter();
                char[] buffer = new char[8192];
                // Copies the text in 8192-character chunks until read returns -1, so a file of any
                // length is read in full; an empty file gives an empty string.
                while (true) {
                    int read = reader.read(buffer);
                    if (read < 0) break;
                    eulaWriter.write(buffer, 0, read);
                }
                eulaText = eulaWriter.toString();
            } catch (Throwable error) {
                // If reading fails, the reader is still closed, any error from closing is attached
                // to the first one, and the original error is then thrown again.
                CloseableKt.closeFinally(reader, error);
                throw error;
            }
            CloseableKt.closeFinally(reader, null);

            tvEulaText.setText(eulaText);

            eulaScroll.setOnScrollChangeListener(new ScrollListener(this));

            // The listeners below each receive the activity and a different integer code, 0 to 14;
            // each code goes with one control.
            eulaAcceptCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));

            Button eulaNotAgreeButton = (Button) findViewById(R.id.eula_not_agree);
            eulaNotAgreeButton.setOnClickListener(new SetupWizardClickListener(this, 14));

            eulaAgreeButton.setOnClickListener(new SetupWizardClickListener(this, 0));

            countrySpinner = (Spinner) findViewById(R.id.country_spinner);
            phoneNumberInput = (EditText) findViewById(R.id.phone_input);
            otpTargetNumberText = (TextView) findViewById(R.id.otp_target);
            otpSendButton = (Button) findViewById(R.id.otp_send);
            otpCodeInput = (EditText) findViewById(R.id.otp_code);
            otpVerifyButton = (Button) findViewById(R.id.otp_verify);
            otpResendButton = (Button) findViewById(R.id.otp_resend);
            otpStatusText = (TextView) findViewById(R.id.otp_status);
            aliasInput = (EditText) findViewById(R.id.alias_input);
            serverHostInput = (EditText) findViewById(R.id.server_host_input);
            finishStatusText = (TextView) findViewById(R.id.finish_status);

            List<Country> countryList = CountryCodes.countries;
            CallHistoryAdapter countryAdapter =
                    new CallHistoryAdapter(this, android.R.layout.simple_spinner_item, countryList);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(countryAdapter);
            countrySpinner.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

            String storedDialCode = getSharedPreferences("dradavan_config", MODE_PRIVATE)
                    .getString("country_dial_code", null);
            // The first country whose dial code equals the stored one is selected; with no match,
            // selectedIndex is -1 and the spinner keeps its default.
            if (storedDialCode != null) {
                // For example, if the stored code matches only the third country, the counter
                // stops at 2 and the spinner selects index 2.
                Iterator<Country> iterator = countryList.iterator();
                int selectedIndex = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        selectedIndex = -1;
                        break;
                    }
                    if (Objects.equals(iterator.next().dialCode, storedDialCode)) {
                        break;
                    } else {
                        selectedIndex++;
                    }
                }
                if (selectedIndex >= 0) {
                    countrySpinner.setSelection(selectedIndex);
                }
            }

            String storedName = getSharedPreferences("dradavan_config", MODE_PRIVATE)
                    .getString("my_name", null);
            if (storedName != null) aliasInput.setText(storedName);

            String storedHost = getSharedPreferences("dradavan_config", MODE_PRIVATE)
                    .getString("server_host", "signaling.example");
            // When nothing is stored, the default host is used; the same default is used again if
            // the stored value comes back null.
            serverHostInput.setText(storedHost != null ? storedHost : "signaling.example");

            ((Button) findViewById(R.id.welcome_next)).setOnClickListener(
                    new SetupWizardClickListener(this, 1));

            ((Button) findViewById(R.id.phone_back)).setOnClickListener(
                    new SetupWizardClickListener(this, 2));

            ((Button) findViewById(R.id.btn_next)).setOnClickListener(
                    new SetupWizardClickListener(this, 3));

            otpSendButton.setOnClickListener(new SetupWizardClickListener(this, 4));

            otpResendButton.setOnClickListener(new SetupWizardClickListener(this, 5));

            otpVerifyButton.setOnClickListener(new SetupWizardClickListener(this, 6));

            ((Button) findViewById(R.id.otp_back)).setOnClickListener(
                    new SetupWizardClickListener(this, 7));

            ((Button) findViewById(R.id.alias_back)).setOnClickListener(
                    new SetupWizardClickListener(this, 8));

            ((Button) findViewById(R.id.btn_continue_4)).setOnClickListener(
                    new SetupWizardClickListener(this, 9));

            ((Button) findViewById(R.id.server_back)).setOnClickListener(
                    new SetupWizardClickListener(this, 10));

            ((Button) findViewById(R.id.server_next)).setOnClickListener(
                    new SetupWizardClickListener(this, 11));

            ((Button) findViewById(R.id.finish_back)).setOnClickListener(
                    new SetupWizardClickListener(this, 12));

            ((Button) findViewById(R.id.finish_done)).setOnClickListener(
                    new SetupWizardClickListener(this, 13));

            // A change-number launch opens on the phone page and never shows the welcome or EULA
            // pages on the way.
            if (changeNumberMode) {
                showPage(PAGE_PHONE_NUMBER);
            } else {
                showPage(PAGE_WELCOME);
            }

        } catch (Throwable thrown) {
            // Any failure above, including a checked I/O error from reading the EULA, leaves
            // onCreate unchanged and without a checked-exception declaration.
            throw rethrow(thrown);
        }
    }

    /**
     * Hides every page except the one whose index equals page; a value outside 0 to 6 hides all of
     * them but is still stored in currentPage.
     */
    public final void showPage(int page) {
        currentPage = page;
        int index = 0;
        for (View pageView : pages) {
            int nextIndex = index + 1;
            // The index can go negative only if the int counter overflows, and in that case the
            // loop stops with an exception.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            pageView.setVisibility(index == page ? View.VISIBLE : View.GONE);
            index = nextIndex;
        }
        if (page == PAGE_EULA && !eulaScrolledToEnd) {
            // A new listener is added every time the EULA page is shown before its end has been
            // reached, so showing it twice adds two.
            eulaScroll.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(0, this));
        }
    }

    public final void checkEulaScrolledToEnd() {
        if (eulaScrolledToEnd) return;
        View eulaScrollChild = eulaScroll.getChildAt(0);
        if (eulaScrollChild == null) return;
        // Before layout the heights are zero and canScrollVertically reports false, so without
        // this check an EULA not yet laid out would count as read.
        if (eulaScroll.getHeight() == 0 || eulaScrollChild.getHeight() == 0) return;
        // A false result means the view is at its bottom or that the text fits without scrolling,
        // and both cases unlock the checkbox.
        if (eulaScroll.canScrollVertically(1)) return;
        eulaScrolledToEnd = true;
        eulaAcceptCheckbox.setEnabled(true);
        eulaScrollHint.setText(R.string.eula_scrolled_to_end);
    }

    public final void sendOtp(boolean isResend) {
        String number = pendingNumber;
        // Nothing is sent until pendingNumber has been set.
        if (number == null) return;
        otpStatusText.setText(isResend ? "Resending…" : "Sending code…");
        // The number is passed by value, so if pendingNumber changes later, this request still
        // goes to the number captured here.
        AppRuntime.runAsync("dradavan-setup-request-otp", new SetupWizardTask(this, number, 0));
    }

    /**
     * Puts the code page back in its first state: only the send button shows, and the code input,
     * verify and resend buttons stay hidden until a code is requested.
     */
    public final void showOtpPage(String displayNumber) {
        otpTargetNumberText.setText("A code will be sent to " + displayNumber + " on WhatsApp");
        otpCodeInput.setVisibility(View.GONE);
        otpVerifyButton.setVisibility(View.GONE);
        otpResendButton.setVisibility(View.GONE);
        otpSendButton.setVisibility(View.VISIBLE);
        otpStatusText.setText("");
        showPage(PAGE_OTP_REQUESTED);
    }

    public final void startResendCountdown(int seconds) {
        CountDownTimer countDownTimer = resendTimer;
        if (countDownTimer != null) countDownTimer.cancel();
        otpResendButton.setVisibility(View.VISIBLE);
        // The resend button shows but stays disabled while the countdown runs.
        otpResendButton.setEnabled(false);

        // Multiplying by 1000L is done in long arithmetic, so a large seconds value cannot
        // overflow int; for example, 30 seconds gives 30000 ms.
        resendTimer = new ResendTimer(this, seconds * 1000L).start();
    }

    @Override
    public void onBackPressed() {
        int page = currentPage;
        // In change-number mode the phone number page is the first page
        if (page > PAGE_WELCOME && !(changeNumberMode && page == PAGE_PHONE_NUMBER)) {
            // Steps back exactly one index; for example, the alias page (4) returns to the code
            // page (3).
            showPage(currentPage - 1);
        } else {
            // On the welcome page, or on the phone page in change-number mode, back falls through
            // to the default activity handling.
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        CountDownTimer timer = resendTimer;
        // Cancelling here stops the countdown from ticking after the activity is destroyed.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentPage == PAGE_EULA && !eulaScrolledToEnd) {
            // The size of the scroll view can change with the configuration, so the check is
            // queued with post and runs later on the UI thread.
            eulaScroll.post(this::checkEulaScrolledToEnd);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic types are erased, so this cast checks nothing and the original throwable is
        // thrown unwrapped; the RuntimeException return type exists only so callers can write
        // throw, and no value is ever returned.
        throw (T) thrown;
    }
}
