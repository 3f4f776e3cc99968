/*
 * Shows one of two about screens, chosen by the section name passed in the launching intent. The
 * Renravel section uses its own layout, sets the body in a font that is loaded once and kept in a
 * static field, and has a contact button that opens a mail chooser built from the "About" config
 * map. Any other section uses a generic layout whose header shows the section name as given. Both
 * screens render the EXTRA_ABOUT_TEXT extra as HTML with clickable links and set sectionName from
 * the section.
 */
package com.renravel.nfl;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.renravel.corelib.ConfigManager;
import com.renravel.nfl09.R;

import java.util.HashMap;

public class AboutActivity extends BaseSportingNewsActivity {
    public static final String EXTRA_SECTION_NAME = "extraSectionName";
    public static final String EXTRA_ABOUT_LOGO = "extraAboutLogo";
    public static final String EXTRA_ABOUT_TEXT = "extraAboutText";

    /**
     * Only ABOUT_RENRAVEL changes the behaviour below; any other value, including
     * ABOUT_SPORTING_NEWS or a missing extra, takes the generic layout.
     */
    public static final String ABOUT_RENRAVEL = "About Renravel";
    public static final String ABOUT_SPORTING_NEWS = "About Sporting News";

    /**
     * Static so the font asset is read once per process and shared by every instance;
     * getEagleEyeFont fills it on first use.
     */
    private static Typeface eagleEyeFont;

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {

        final String section = this.getIntent().getStringExtra(EXTRA_SECTION_NAME);

        // equals is called on the constant, so a missing extra (null) does not throw and simply
        // selects the generic layout.
        if (ABOUT_RENRAVEL.equals(section)) {

            this.setContentView(R.layout.about_renravel_layout);

            final View contactUsButton = this.findViewById(R.id.contact_us_button);
            contactUsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AboutActivity.this.sendFeedback();
                }
            });
        } else {
            this.setContentView(R.layout.about_sn);
            final TextView headerText = (TextView) this.findViewById(R.id.header_text);
            headerText.setText(section);
        }

        // Looked up after either setContentView, so both layouts must contain about_body.
        final TextView tv = (TextView) this.findViewById(R.id.about_body);
        final String s = this.getIntent().getStringExtra(EXTRA_ABOUT_TEXT);

        if (ABOUT_RENRAVEL.equals(section)) {
            //Change the typeface to the correct one.
            tv.setTypeface(getEagleEyeFont());
        }
        // The movement method makes the links produced by Html.fromHtml clickable.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(s));

        if (section != null) {
            // Only spaces are removed, e.g. "About Sporting News" becomes
            // "Customize/AboutSportingNews".
            this.sectionName = "Customize/" + section.replaceAll(" ", "");
        }

    }


    private void sendFeedback() {
        final Intent i = new Intent(Intent.ACTION_SEND);
        // The chooser opens only when the About map exists; BizDevAddress and BizDevSubject are
        // then both read from it.
        final HashMap<?, ?> aboutSettings = ConfigManager.getInstance().hashmapForKey("About");
        if (aboutSettings != null) {
            final String address = aboutSettings.get("BizDevAddress").toString();
            final String subject = aboutSettings.get("BizDevSubject").toString();
            i.setType("plain/text");
            // EXTRA_EMAIL takes an array of recipients; here it holds the single configured
            // address.
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {address});
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            this.startActivity(Intent.createChooser(i, "Send feedback"));
        }
    }


    private Typeface getEagleEyeFont() {
        // First call reads the asset; later calls, from this or any other instance, return the
        // cached Typeface.
        if (eagleEyeFont == null) {
            eagleEyeFont = Typeface.createFromAsset(this.getAssets(), "fonts/eagle-light.otf");
        }
        return eagleEyeFont;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
